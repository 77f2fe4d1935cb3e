/*
 * Lists and edits the items of the order being built in PedidoRegisterActivity. Items are saved by
 * PedidoItemDao as rows with id_ped -1 and shown by getAll. They are edited in an inline panel
 * (itemCntt) that a row tap opens and that save, delete or cancel closes. Changing the quantity or
 * unit price recomputes the line total, and each save or delete asks the activity to refresh the
 * order subtotal and total. Field extenders are created against the activity, so values are read
 * and written through its fieldExtenderMap.
 */
package com.neo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.neo.model.database.ItemDao;
import com.neo.model.database.PedidoItemDao;
import com.neo.util.AppConfig;
import com.neo.util.BaseFragment;
import com.neo.util.Message;
import com.neo.util.TextWatcherAdapter;
import com.neo.util.Utils;
import com.neo.util.extender.EntityFieldExtender;
import com.neo.util.extender.NumberFieldExtender;

/**
 * Fragment with the list and editing of the order items.
 */
public class PedidoRegisterItemFragment extends BaseFragment {

    /**
     * Holds the id_ped_item of the row last opened from the list, or "" for a new item.
     * btnSalvar_onClick uses it to choose between insert and update, and the delete button uses it
     * as the row to remove.
     */
    protected String idPedItem = "";

    public PedidoRegisterItemFragment() {
        layoutId = R.layout.activity_pedido_item_register;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The master activity has to be a PedidoRegisterActivity, or this cast throws.
        final PedidoRegisterActivity a = (PedidoRegisterActivity) masterActivity;

        final View viewItem = v.findViewById(R.id.itemCntt);
        // The editing panel stays hidden until a row is tapped.
        viewItem.setVisibility(View.GONE);


        v.findViewById(R.id.btnNovo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnNovo_onClick(view);
            }
        });

        v.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSalvar_onClick(view);
            }
        });

        v.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After confirmation, the item is deleted by the id of the row last opened. The
                // list is then reloaded, the editor closed and the totals refreshed.
                Message.show(a, "Confirma a exclusão deste item?", new Runnable() {
                    @Override
                    public void run() {
                        new PedidoItemDao(a).delete(idPedItem);
                        getAll();
                        btnCancelar_onClick(null);
                        a.updateSubTotPed();
                    }
                });

            }
        });

        // item
        new EntityFieldExtender(R.id.edtItemPed, a, ItemManagerActivity.class, new Runnable() {
                    @Override
                    public void run() {
                        String id_item = a.getValueOfControl(R.id.edtItemPed);
                        Cursor c = new ItemDao(a).getList(" and id_item = ? ", new String[]{"%", id_item});

                        if (c.moveToFirst()) {
                            ((NumberFieldExtender) a.getFieldExtenderMap().get(R.id.edtVlPrcUntItem))
                                    .setValue(c.getDouble(c.getColumnIndexOrThrow("vl_prc_vnd")));
                        }
                        c.close();

                        calcTotItemPed();
                    }
                }
        );

        // qtd
        new NumberFieldExtender(R.id.edtVlQtdItem, a, 2);

        // preco unitario
        new NumberFieldExtender(R.id.edtVlPrcUntItem, a, 2);
        // The unit price can only be focused and typed in when EST_CNF__HAB_ALT_PRC_UNT is set.
        // Only in that case does a text change recompute the total; otherwise the price changes
        // only through the item callback.
        final EditText edtVlPrcUnt = v.findViewById(R.id.edtVlPrcUntItem);
        edtVlPrcUnt.setFocusable(AppConfig.EST_CNF__HAB_ALT_PRC_UNT);
        if (AppConfig.EST_CNF__HAB_ALT_PRC_UNT) {
            edtVlPrcUnt.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(final Editable text) {
                    calcTotItemPed();
                }
            });
        }

        // preco total
        new NumberFieldExtender(R.id.edtVlTotItem, a, 2);

        ImageButton btnQtdMenos = v.findViewById(R.id.btnQtdMenos);
        btnQtdMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Double value = ((NumberFieldExtender) a.getFieldExtenderMap().get(R.id.edtVlQtdItem)).getDoubleValue();
                // The quantity does not go below one.
                ((NumberFieldExtender) a.getFieldExtenderMap().get(R.id.edtVlQtdItem)).setValue(value > 1 ? value - 1 : value);
            }
        });

        ImageButton btnQtdMais = v.findViewById(R.id.btnQtdMais);
        // There is no upper bound; for example, 2 becomes 3.
        btnQtdMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Double value = ((NumberFieldExtender) a.getFieldExtenderMap().get(R.id.edtVlQtdItem)).getDoubleValue();
                ((NumberFieldExtender) a.getFieldExtenderMap().get(R.id.edtVlQtdItem)).setValue(value + 1);
            }
        });

        v.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCancelar_onClick(view);
            }
        });

        final EditText edtVlQtdItem = v.findViewById(R.id.edtVlQtdItem);
        // Every edit of the quantity text recomputes the line total from the current quantity and
        // unit price.
        edtVlQtdItem.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(final Editable text) {
                calcTotItemPed();
            }
        });

        ListView listView = v.findViewById(R.id.itemListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                // somente permite edição se o pedido estiver pendente
                if (a.pedidoPendente()) {
                    Cursor cur = (Cursor) adapter.getItemAtPosition(position);
                    // Moves the cursor to the tapped row before any column is read.
                    cur.moveToPosition(position);

                    idPedItem = cur.getString(cur.getColumnIndexOrThrow("id_ped_item"));

                    ((EntityFieldExtender) a.getFieldExtenderMap().get(R.id.edtItemPed))
                            .setValue(cur.getString(cur.getColumnIndexOrThrow("id_item")));

                    ((NumberFieldExtender) a.getFieldExtenderMap().get(R.id.edtVlQtdItem))
                            .setValue(Utils.cursorDouble(cur, "vl_qtd"));
                    ((NumberFieldExtender) a.getFieldExtenderMap().get(R.id.edtVlPrcUntItem))
                            .setValue(Utils.cursorDouble(cur, "vl_prc_unt"));
                    ((NumberFieldExtender) a.getFieldExtenderMap().get(R.id.edtVlTotItem))
                            .setValue(Utils.cursorDouble(cur, "vl_tot"));

                    getRootView().findViewById(R.id.itemCntt).setVisibility(View.VISIBLE);

                    getRootView().findViewById(R.id.btnNovo).setVisibility(View.GONE);
                    getRootView().findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                }

            }
        });

        return v;
    }


    /**
     * Line total = quantity × unit price, read from the two extenders; for example, 3 × 12.50
     * gives 37.50.
     */
    public void calcTotItemPed() {
        final PedidoRegisterActivity a = (PedidoRegisterActivity) masterActivity;
        Double vlQtd = ((NumberFieldExtender) a.getFieldExtenderMap().get(R.id.edtVlQtdItem)).getDoubleValue();
        Double vlPrcUnt = ((NumberFieldExtender) a.getFieldExtenderMap().get(R.id.edtVlPrcUntItem)).getDoubleValue();
        ((NumberFieldExtender) a.getFieldExtenderMap().get(R.id.edtVlTotItem)).setValue(vlQtd * vlPrcUnt);
    }


    /**
     * This starts the picker from the activity, so request code MANAGER_MODE_FIND returns to
     * PedidoRegisterActivity.onActivityResult, which reloads this list and the subtotal.
     */
    public void btnNovo_onClick(View v) {
        Intent i = new Intent(masterActivity, ItemManagerActivity.class);
        i.putExtra("MANAGER_MODE", ManagerActivity.MANAGER_MODE_FIND);
        i.putExtra("ADD_ITEM", "ADD_ITEM");
        masterActivity.startActivityForResult(i, ManagerActivity.MANAGER_MODE_FIND);
    }

    /**
     * Only visibility changes here; the field values and idPedItem are left as they are.
     */
    public void btnCancelar_onClick(View v) {
        getRootView().findViewById(R.id.itemCntt).setVisibility(View.GONE);
        getRootView().findViewById(R.id.btnNovo).setVisibility(View.VISIBLE);
    }

    /**
     * Needs a chosen item; without one it flags the field and stops. Otherwise it writes the row
     * under order -1, reloads the list, closes the panel and refreshes the order totals.
     */
    public void btnSalvar_onClick(View v) {
        final PedidoRegisterActivity a = (PedidoRegisterActivity) masterActivity;


        String idItem = a.getValueOfControl(R.id.edtItemPed);
        if (idItem == null || idItem.isEmpty()) {
            EditText edtItemPed = getRootView().findViewById(R.id.edtItemPed);
            edtItemPed.setError("O campo deve ser preenchido");
            edtItemPed.requestFocus();
            return;
        }

        PedidoItemDao dao = new PedidoItemDao(a);
        int id;
        int registerMode = RegisterActivity.REGISTER_MODE_INSERT;
        if (this.idPedItem == "") {
            // New items are numbered within the temporary order -1. Insert mode adds the row, while
            // update mode changes the tapped row.
            id = dao.getNextId("id_ped = -1");
        } else {
            id = Integer.valueOf(this.idPedItem);
            registerMode = RegisterActivity.REGISTER_MODE_UPDATE;
        }

        ContentValues values = new ContentValues();
        values.put("id_ped", -1);
        values.put("id_ped_item", id);
        // Each value is stored as the text returned by getValueOfControl for its control.
        values.put("id_item", a.getValueOfControl(R.id.edtItemPed));
        values.put("vl_qtd", a.getValueOfControl(R.id.edtVlQtdItem));
        values.put("vl_prc_unt", a.getValueOfControl(R.id.edtVlPrcUntItem));
        values.put("vl_tot", a.getValueOfControl(R.id.edtVlTotItem));

        dao.save(values, registerMode, false);

        // The list is reloaded before updateSubTotPed runs, so the list and the totals reflect the
        // same saved rows.
        getAll();
        btnCancelar_onClick(null);

        a.updateSubTotPed();
    }

    public void getAll() {
        final PedidoRegisterActivity a = (PedidoRegisterActivity) masterActivity;

        PedidoItemDao dao = new PedidoItemDao(a);
        ListView list = getRootView().findViewById(R.id.itemListView);
        // Shows only the rows whose tb_ped_item.id_ped is -1, which are the items of the order
        // still being built.
        CursorAdapter c = dao.getListAdapter(" and tb_ped_item.id_ped = ?", new String[]{"%", "-1"});
        list.setAdapter(c);
    }

}
