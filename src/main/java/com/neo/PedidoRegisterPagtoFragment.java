/*
 * Builds the payment tab of the order register screen: it shows the order code, keeps the
 * percentage and amount discount fields in step, and decides how an order opens. Every calculation
 * goes through the host PedidoRegisterActivity's field extender map, keyed by view id, so the
 * activity's initMapping must run before anything else here. On open it first looks for leftover
 * temporary items (id_ped of -1 or below) and asks whether to drop them. Only when there are none
 * does an update-mode launch load the saved order and its items, and lock the screen unless the
 * order is pending.
 */
package com.neo;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neo.model.database.PedidoItemDao;
import com.neo.util.BaseFragment;
import com.neo.util.Message;
import com.neo.util.TextWatcherAdapter;
import com.neo.util.extender.NumberFieldExtender;

public class PedidoRegisterPagtoFragment extends BaseFragment{
    /**
     * These four fields are used right after activity.initMapping() below, so they must be
     * non-null by then.
     */
    public EditText edtVlDescPerc;
    public EditText edtVlDesc;
    public EditText edtVlSubTotal;
    public EditText edtVlTotPed;

    public PedidoRegisterPagtoFragment() {
        layoutId = R.layout.activity_pedido_pagto_register;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Casting null is legal in Java, so a missing master activity skips all the setup below
        // and just returns the inflated view.
        final PedidoRegisterActivity activity = (PedidoRegisterActivity) masterActivity;
        if(masterActivity != null) {

            activity.initMapping();
            // Subtotal and total are filled by code, so they take no focus and cannot be typed
            // into.
            edtVlSubTotal.setFocusable(false);
            edtVlTotPed.setFocusable(false);

            // Shows the next id the order dao would assign, zero-padded to eight digits: 1234
            // shows as 00001234. In update mode it is replaced further down by the loaded order's
            // code.
            int id = activity.getDao().getNextId();
            TextView lblCod = v.findViewById(R.id.lblCod);
            lblCod.setText(String.format("%08d", id));

            edtVlDescPerc.addTextChangedListener(new TextWatcherAdapter(){
                @Override
                public void afterTextChanged2(Editable s) {
                    super.afterTextChanged(s);
                    // The focus check lets only typing trigger a recalculation, so text set by
                    // code, such as by the amount watcher below, does not start a chain of
                    // updates.
                    if(edtVlDescPerc.isFocused()) activity.updateTotPed();
                }
            });

            edtVlDesc.addTextChangedListener(new TextWatcherAdapter(){
                @Override
                public void afterTextChanged2(Editable s) {
                    super.afterTextChanged(s);
                    // Same focus gate: the percentage set by code below does not re-enter the
                    // percentage watcher.
                    if(edtVlDesc.isFocused())
                    {
                        NumberFieldExtender extender = (NumberFieldExtender) activity.getFieldExtenderMap().get(R.id.edtVlDescPerc);
                        // Percentage derived from the amount: 15.00 off a 300.00 subtotal gives
                        // 5.0. A zero subtotal, with no items, gives 0.
                        Double subTot = ((NumberFieldExtender) activity.getFieldExtenderMap().get(R.id.edtVlSubTot)).getDoubleValue();
                        extender.setValue(subTot == 0 ? 0D : (((NumberFieldExtender) activity.getFieldExtenderMap().get(R.id.edtVlDesc)).getDoubleValue() * 100) / subTot);
                        // Recomputes the total only after the percentage is stored, so both
                        // discount fields agree when the total is taken.
                        activity.updateTotPed();
                    }
                }
            });

            PedidoItemDao dao = new PedidoItemDao(activity);
            // A count above zero means items from an unfinished order are still stored.
            boolean existsTemp = dao.getCount("id_ped <= -1", null) > 0;

            if(existsTemp){
                // The first callback drops the leftover items and reloads the item list. The
                // second keeps them, lists them and recomputes the subtotal from them.
                Message.show(activity, "Existe um pedido em andamento, deseja exclu\u00edlo?", () -> {

                    PedidoItemDao daoItems = new PedidoItemDao(activity);
                    daoItems.deletePedItemTemp();
                    activity.itemFragment.getAll();
                }, () -> { activity.itemFragment.getAll(); activity.updateSubTotPed(); });
            }
            else
            {
                /*Carrega pedido em edicao*/
                int mode = activity.getIntent().getIntExtra(RegisterActivity.REGISTER_MODE, RegisterActivity.REGISTER_MODE_INSERT);

                if(mode == RegisterActivity.REGISTER_MODE_UPDATE) {
                    String id_ped = activity.getIntent().getStringExtra(RegisterActivity.REGISTER_EDIT_ID);
                    ContentValues c = activity.getDao().loadById(id_ped);
                    // Shows the stored order's code in place of the next id set above.
                    activity.setId(Integer.parseInt(id_ped));

                    PedidoItemDao daoItems = new PedidoItemDao(activity);
                    // The order's items are loaded through loadTemp before the item list is
                    // reloaded, so the list shows them.
                    daoItems.loadTemp(id_ped);
                    activity.itemFragment.getAll();

                    // Header fields are filled from the loaded row, and the subtotal is then
                    // recomputed from the items.
                    activity.modelToView(c);
                    activity.updateSubTotItems();

                    // Only a pending order ("P") stays editable, as the menu and the item list
                    // decide; any other, including a missing sit_sinc, opens read-only: save and
                    // new are hidden and the header and payment fields are locked.
                    if(!"P".equals(c.getAsString("sit_sinc")))
                    {
                        Button btnSav = (Button) activity.findViewById(R.id.btnSave2);
                        btnSav.setVisibility(View.GONE);
                        Button btnNov = (Button) activity.findViewById(R.id.btnNovo);
                        btnNov.setVisibility(View.GONE);

                        // These locals shadow the fragment fields of the same name and are looked
                        // up again in the activity.
                        EditText edtVlDescPerc = (EditText) activity.findViewById(R.id.edtVlDescPerc);
                        edtVlDescPerc.setFocusable(false);
                        EditText edtVlDesc = (EditText) activity.findViewById(R.id.edtVlDesc);
                        edtVlDesc.setFocusable(false);
                        EditText edtPart = (EditText) activity.findViewById(R.id.edtPart);
                        edtPart.setEnabled(false);
                        EditText edtCondPagto = (EditText) activity.findViewById(R.id.edtCondPagto);
                        edtCondPagto.setEnabled(false);
                        EditText edtFmPagto = (EditText) activity.findViewById(R.id.edtFmPagto);
                        edtFmPagto.setEnabled(false);
                        EditText edtDtPed = (EditText) activity.findViewById(R.id.edtDtPed);
                        edtDtPed.setEnabled(false);

                        // If a locked discount field still gets focus, the soft keyboard is kept
                        // hidden.
                        edtVlDescPerc.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                if(b)
                                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });
                        edtVlDesc.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                if(b)
                                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });
                    }
                }
            }
        }
        return v;
    }

    /**
     * Derives the discount amount from the percentage, the reverse of the amount watcher: a 300.00
     * subtotal at 5 percent gives 15.00. The total is not updated here.
     */
    public void calcDesc()
    {
        PedidoRegisterActivity activity = (PedidoRegisterActivity) masterActivity;
        NumberFieldExtender extender = (NumberFieldExtender) activity.getFieldExtenderMap().get(R.id.edtVlDesc);
        extender.setValue((((NumberFieldExtender) activity.getFieldExtenderMap().get(R.id.edtVlSubTot)).getDoubleValue() * ((NumberFieldExtender) activity.getFieldExtenderMap().get(R.id.edtVlDescPerc)).getDoubleValue()) / 100);
    }
}
