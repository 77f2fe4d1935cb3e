/*
 * Shows a dialog for adding one catalog item to the order being built. It reads the item's
 * description and sale price by id, lets the user change the quantity and, when the configuration
 * allows, the unit price, and keeps the total equal to quantity times unit price. On save it
 * inserts a row into the order-item table under order id -1. The item id travels through the
 * fragment arguments: newInstance writes it and onCreate reads it, so onCreateView depends on that
 * order.
 */
package com.neo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.neo.model.database.ItemDao;
import com.neo.model.database.PedidoItemDao;
import com.neo.util.AppConfig;
import com.neo.util.TextWatcherAdapter;
import com.neo.util.Utils;
import com.neo.util.extender.NumberFieldExtender;

public class PedidoItemDialog extends DialogFragment {

    /**
     * Bundle key that newInstance writes the item id under and onCreate reads it back from.
     */
    private static final String ARG_ID_ITEM = "ID_ITEM";

    private String idItem;
    /**
     * Set directly by newInstance rather than through the arguments; it is the anchor view for the
     * Snackbar shown after saving.
     */
    private View parentView;

    private TextView edtItem;
    private TextView edtVlQtd;
    private TextView edtVlPrcUnt;
    private TextView edtVlTot;
    private Button btnSalvar;
    private Button btnCancelar;
    private ImageButton btnQtdMais;
    private ImageButton btnQtdMenos;

    private NumberFieldExtender extVlQtd;
    private NumberFieldExtender extVlPrcUnt;
    private NumberFieldExtender extVlTot;

    public PedidoItemDialog() {
        // Required empty public constructor
    }

    public static PedidoItemDialog newInstance(String idItem, View parentView) {
        PedidoItemDialog fragment = new PedidoItemDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ID_ITEM, idItem);
        fragment.setArguments(args);
        fragment.parentView = parentView;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            idItem = getArguments().getString(ARG_ID_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pedido_item_dialog, container, false);
        // The item is looked up by the id taken from the arguments; the reads below assume the
        // cursor's first row is that item.
        Cursor c = new ItemDao(getContext()).findById(idItem);
        c.moveToFirst();

        edtItem = v.findViewById(R.id.edtItemPed);
        edtItem.setFocusable(false);
        edtItem.setText(Utils.cursorValue(c, "descr"));
        edtVlQtd = v.findViewById(R.id.edtVlQtdItem);
        edtVlPrcUnt = v.findViewById(R.id.edtVlPrcUntItem);
        // Only the unit price can be made editable, controlled by a configuration flag; the
        // description and total are always display-only.
        edtVlPrcUnt.setFocusable(AppConfig.EST_CNF__HAB_ALT_PRC_UNT);
        edtVlTot = v.findViewById(R.id.edtVlTotItem);
        edtVlTot.setFocusable(false);
        btnSalvar = v.findViewById(R.id.btnSalvar);
        btnCancelar = v.findViewById(R.id.btnCancelar);
        btnQtdMais = v.findViewById(R.id.btnQtdMais);
        btnQtdMenos = v.findViewById(R.id.btnQtdMenos);

        extVlQtd = new NumberFieldExtender(edtVlQtd, 2);
        // Quantity starts at 1 and total at the sale price, which already equals 1 × price before
        // the text watchers are attached below.
        extVlQtd.setValue(1D);
        extVlPrcUnt = new NumberFieldExtender(edtVlPrcUnt, 2);
        extVlPrcUnt.setValue(Utils.cursorDouble(c, "vl_prc_vnd"));
        extVlTot = new NumberFieldExtender(edtVlTot, 2);
        extVlTot.setValue(Utils.cursorDouble(c, "vl_prc_vnd"));
        // The cursor is closed only after every field has been filled from it.
        c.close();

        // seta action listeners

        final PedidoItemDialog dialog = this;
        btnCancelar.setOnClickListener(view -> dialog.dismiss());
        // The plus button adds one to the quantity; the resulting text change recalculates the
        // total through the watcher below.
        btnQtdMais.setOnClickListener(view -> {
            Double value = dialog.extVlQtd.getDoubleValue();
            dialog.extVlQtd.setValue(value + 1D);
        });
        btnQtdMenos.setOnClickListener(view -> {
            Double value = dialog.extVlQtd.getDoubleValue();
            // The quantity does not go below one.
            dialog.extVlQtd.setValue(value > 1D ? value - 1D : value);
        });

        // Both watchers recompute the total after any edit to quantity or unit price, including
        // the edits made by the plus and minus buttons; the total field has no watcher, so setting
        // it starts no further recalculation.
        edtVlQtd.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                calcTotItemPed();
            }
        });
        edtVlPrcUnt.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                calcTotItemPed();
            }
        });

        btnSalvar.setOnClickListener(view -> dialog.btnSalvar_onClick());

        return v;
    }

    /**
     * For example, a quantity of 3 and a unit price of 2.5 set the total to 7.5.
     */
    public void calcTotItemPed() {
        Double vlQtd = extVlQtd.getDoubleValue();
        Double vlPrcUnt = extVlPrcUnt.getDoubleValue();
        extVlTot.setValue(vlQtd * vlPrcUnt);
    }

    public void btnSalvar_onClick() {
        PedidoItemDao dao = new PedidoItemDao(getContext());
        // Every item saved here uses order id -1; the DAO is asked for the next item id among rows
        // matching that same condition.
        int id = dao.getNextId("id_ped = -1");

        ContentValues values = new ContentValues();
        values.put("id_ped", -1);
        values.put("id_ped_item", id);
        values.put("id_item", idItem);
        values.put("vl_qtd", extVlQtd.getDoubleValue());
        values.put("vl_prc_unt", extVlPrcUnt.getDoubleValue());
        // The total is stored as shown in its field, not recomputed from quantity and price.
        values.put("vl_tot", extVlTot.getDoubleValue());

        dao.save(values, RegisterActivity.REGISTER_MODE_INSERT, false);

        // alerta sobre insercao do item
        Snackbar.make(parentView, edtItem.getText() + " inserido com sucesso", Snackbar.LENGTH_LONG)
                .setAction("Item", null).show();

        // Closes the dialog only after the insert and the Snackbar.
        dismiss();
    }
}
