/*
 * Runs the order registration screen, with two tabs in a ViewPager: item 0 holds the order items
 * and item 1 the payment fields. Items are kept as temporary rows under order id -1 until save()
 * stores the order, copies those rows under the new order id and deletes the temporaries. The
 * findViewById override searches both fragments' views, so mapping, validation and totals can
 * reach controls that live inside the fragments. Item changes call updateSubTotPed, which reads
 * the item sum into the subtotal, then recomputes the total and the subtotal label.
 */
package com.neo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neo.model.database.ClienteDao;
import com.neo.model.database.PedidoDao;
import com.neo.model.database.PedidoItemDao;
import com.neo.util.AppConfig;
import com.neo.util.Message;
import com.neo.util.extender.DateFieldExtender;
import com.neo.util.extender.EntityFieldExtender;
import com.neo.util.extender.FieldExtender;
import com.neo.util.extender.NumberFieldExtender;
import com.neo.util.extender.SelectFieldExtender;

import java.util.Date;

/**
 * Uses the field-extender mapping, DAO and save flow of RegisterActivity. On top of that it adds
 * the tab layout, the running totals and the handling of the temporary item rows.
 */
public class PedidoRegisterActivity extends RegisterActivity {

    public SectionsPagerAdapter mSectionsPagerAdapter;

    public ViewPager mViewPager;

    /**
     * The pager adapter returns these exact instances. The activity also reads their controls and
     * root views directly, so they must stay the ones shown on screen.
     */
    public PedidoRegisterPagtoFragment pagtoFragment;
    public PedidoRegisterItemFragment itemFragment;

    /**
     * Setting these in the constructor puts them in place before any lifecycle callback of the
     * activity runs.
     */
    public PedidoRegisterActivity() {
        addDefCols = true;
        setDaoClass(PedidoDao.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_register);

        // Each fragment gets a reference to this activity before the pager attaches it, because
        // its view code casts that reference to PedidoRegisterActivity.
        pagtoFragment = new PedidoRegisterPagtoFragment();
        pagtoFragment.setMasterActivity(this);

        itemFragment = new PedidoRegisterItemFragment();
        itemFragment.setMasterActivity(this);

        // Set up the action bar.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();

        // Enable the Home/Up button.
        actionBar.setDisplayHomeAsUpEnabled(true);


        // Create the adapter that will return a fragment for each of the two sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // When swiping between different sections, select the corresponding tab.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // When a tab is selected, show the corresponding section.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Position 1 is the payment tab. The discount percentage only takes focus when the
                // order is pending.
                if (tab.getPosition() == 1) {
                    if (pedidoPendente()) {
                        pagtoFragment.edtVlDescPerc.requestFocus();
                    }
                }
            }
        });

        final PedidoRegisterActivity activity = this;

        // configura o botao salvar no segundo fragment
        final Button btnSave = (Button) findViewById(R.id.btnSave2);
        // btnSave2 may sit in a fragment layout; the overridden findViewById is what lets this
        // lookup search there.
        btnSave.setOnClickListener(v -> {
            activity.actionSave();
        });


        // Ids must end in this station's number, meaning id % INC_EST == ID_EST. For example, with
        // a step of 10 and station 3, ids 13 and 23 pass and 25 fails. Both the configured first
        // id and the next generated id are checked.
        int id = this.getDao().getNextId();

        // validar se o primeiro cod pedido termina com o número da estacao
        if (AppConfig.PRIM_ID_PED % AppConfig.INC_EST != AppConfig.ID_EST) {
            Message.show(this, "Primeiro código inválido.\nO final do código não corresponde a estação.\n" +
                    "Estação: " + AppConfig.ID_EST + "\n" +
                    "Primeiro código: " + AppConfig.PRIM_ID_PED, () -> activity.finish());
        }

        // validar id gerado. o mesmo deve terminar com o número da estacao
        if (id % AppConfig.INC_EST != AppConfig.ID_EST) {
            Message.show(this, "Próximo código inválido.\nO final do código não corresponde a estação.\n" +
                    "Estação: " + AppConfig.ID_EST + "\n" +
                    "Próximo código: " + id, () -> activity.finish());
        }
    }

    /**
     * Binds each order column to its control through a field extender keyed by column name. The
     * totals code later reads these controls back through fieldExtenderMap by view id.
     */
    public void initMapping() {
        mapping.put("id_ped", new FieldExtender(R.id.lblCod, this));
        final PedidoRegisterActivity activity = this;
        // When a client is chosen, its cond_pagto and fm_pagto text is placed inside an in (...)
        // filter. This limits the payment-condition and payment-method pickers to what that client
        // allows. The text goes in unchanged, so a value of 1,3 gives " and id_cond_pagto in (1,3)
        // ".
        mapping.put("id_cli", new EntityFieldExtender(R.id.edtPart, this, ClienteManagerActivity.class, () -> {
                    if (activity.getValueOfControl(R.id.edtPart) != "") {
                        Cursor c = new ClienteDao(activity).findById(activity.getValueOfControl(R.id.edtPart));
                        if (c.moveToFirst()) {
                            ((EntityFieldExtender) activity.fieldExtenderMap.get(R.id.edtCondPagto)).customFilter =
                                    " and id_cond_pagto in (" + c.getString(c.getColumnIndexOrThrow("cond_pagto")) + ") ";
                            ((EntityFieldExtender) activity.fieldExtenderMap.get(R.id.edtFmPagto)).customFilter =
                                    " and id_fm_pagto in (" + c.getString(c.getColumnIndexOrThrow("fm_pagto")) + ") ";
                        }
                        c.close();
                    }
                }
        ));
        mapping.put("id_cond_pagto", new EntityFieldExtender(R.id.edtCondPagto, this, CondicaoPagamentoManagerActivity.class));
        mapping.put("id_fm_pagto", new EntityFieldExtender(R.id.edtFmPagto, this, FormaPagamentoManagerActivity.class));
        mapping.put("dt_ped", new DateFieldExtender(R.id.edtDtPed, this));
        mapping.put("vl_sub_tot", new NumberFieldExtender(R.id.edtVlSubTot, this, 2));
        mapping.put("vl_desc_perc", new NumberFieldExtender(R.id.edtVlDescPerc, this, 2));
        mapping.put("vl_desc", new NumberFieldExtender(R.id.edtVlDesc, this, 2));
        mapping.put("vl_tot", new NumberFieldExtender(R.id.edtVlTotPed, this, 2));
        mapping.put("sit_sinc", new SelectFieldExtender(R.id.edtSit, this, PedidoDao.SIT_SINC_PED, PedidoDao.SIT_SINC_PED_VAL));

        // The payment fragment works on these four amount fields through the references set here.
        pagtoFragment.edtVlSubTotal = (EditText) findViewById(R.id.edtVlSubTot);
        pagtoFragment.edtVlDescPerc = (EditText) findViewById(R.id.edtVlDescPerc);
        pagtoFragment.edtVlDesc = (EditText) findViewById(R.id.edtVlDesc);
        pagtoFragment.edtVlTotPed = (EditText) findViewById(R.id.edtVlTotPed);

        ((DateFieldExtender) fieldExtenderMap.get(R.id.edtDtPed)).setValue(new Date());
        findViewById(R.id.edtSit).setEnabled(false);
    }

    @Override
    public void setUpControls() {
        super.setUpControls();
    }

    @Override
    public void finish() {
        // REGISTER_MODE_UPDATE is editing, and an absent extra counts as REGISTER_MODE_INSERT. When
        // leaving an edit, the temporary items loaded for it are discarded.
        if (this.getIntent().getIntExtra("REGISTER_MODE", REGISTER_MODE_INSERT) == REGISTER_MODE_UPDATE)
            new PedidoItemDao(this).deletePedItemTemp();
        super.finish();
    }

    @Override
    public boolean validate() {
        // na primeira aba, apenas avanca para a aba de pagamento
        if (mViewPager.getCurrentItem() == 0) {
            mViewPager.setCurrentItem(1);
            return false;
        }

        EditText edtCli = (EditText) findViewById(R.id.edtPart);
        if (edtCli.getText().toString().isEmpty()) {
            edtCli.setError("O campo deve ser preenchido");
            return false;
        }

        EditText edtCondPagto = (EditText) findViewById(R.id.edtCondPagto);
        if (edtCondPagto.getText().toString().isEmpty()) {
            edtCondPagto.setError("O campo deve ser preenchido");
            return false;
        }

        EditText edtFmPagto = (EditText) findViewById(R.id.edtFmPagto);
        if (edtFmPagto.getText().toString().isEmpty()) {
            edtFmPagto.setError("O campo deve ser preenchido");
            return false;
        }

        return true;
    }

    @Override
    public void makeMapping() {
        super.makeMapping();
    }

    /*
     * verifica e atualiza o subtotal do pedido
     */
    public void updateSubTotPed() {
        PedidoItemDao dao = new PedidoItemDao(this);
        // Asks the DAO for the item total of the temporary order "-1", which is where the item
        // fragment stores unsaved items.
        Double subTot = dao.getSumTot("-1");
        ((NumberFieldExtender) this.getFieldExtenderMap().get(R.id.edtVlSubTot)).setValue(subTot);
        updateTotPed();
        updateSubTotItems();
    }

    /**
     * Copies the subtotal to the label under the item list, using digit grouping and two decimals
     * in the default locale; in an English locale 1234.5 shows as 1,234.50.
     */
    public void updateSubTotItems() {
        ((TextView) this.findViewById(R.id.lblTotPed))
                .setText(
                        String.format("%,.2f", ((NumberFieldExtender) this.getFieldExtenderMap().get(R.id.edtVlSubTot)).getDoubleValue())
                );
    }

    /**
     * The payment fragment's calcDesc runs before the discount field is read. The total is then
     * subtotal minus discount; for example, 200.00 - 15.00 gives 185.00.
     */
    public void updateTotPed() {
        pagtoFragment.calcDesc();
        ((NumberFieldExtender) this.getFieldExtenderMap().get(R.id.edtVlTotPed))
                .setValue(((NumberFieldExtender) this.getFieldExtenderMap().get(R.id.edtVlSubTot)).getDoubleValue()
                        - ((NumberFieldExtender) this.getFieldExtenderMap().get(R.id.edtVlDesc)).getDoubleValue());
    }

    @Override
    public void setId(int id) {
    }

    @Override
    public String save() {
        // The base save returns the order id. The temporary rows are copied under that id before
        // they are deleted; reversing the two steps would lose the items.
        String idPed = super.save();
        PedidoItemDao pedidoItemDao = new PedidoItemDao(this);

        // salvar os itens temporarios no pedido e depois remover os temporarios
        pedidoItemDao.saveTemp(idPed);
        pedidoItemDao.deletePedItemTemp();
        return idPed;
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);

        if (v == null) {
            v = itemFragment.getRootView().findViewById(id);
        }

        if (v == null && pagtoFragment != null) {
            v = pagtoFragment.getRootView().findViewById(id);
        }

        return v;
    }

    @Override
    public void onBackPressed() {
        // pedir confirmacao antes de sair desta tela enquanto tiver itens temporarios quando for modo inclusao
        if (new PedidoItemDao(this)
                .getCount("id_ped <= -1", null) > 0 &&
                this.getIntent().getIntExtra("REGISTER_MODE", REGISTER_MODE_INSERT) == REGISTER_MODE_INSERT
                ) {
            Message.show(this, "Existe um pedido em andamento, deseja cancelar?", new Runnable() {
                @Override
                public void run() {
                    new PedidoItemDao(PedidoRegisterActivity.this).deletePedItemTemp();
                    PedidoRegisterActivity.this.onBackPressed();
                }
            });
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menuItemSave comes from the base menu setup, which must have run before it is hidden
        // here.
        boolean r = super.onCreateOptionsMenu(menu);

        // em edicao, permitir salvar somente pedidos pendentes
        if (this.getIntent().getIntExtra("REGISTER_MODE", REGISTER_MODE_INSERT) == REGISTER_MODE_UPDATE
                && getValueOfControl(R.id.edtSit) != "P") {
            menuItemSave.setVisible(false);
        }

        return r;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MANAGER_MODE_FIND is the request code the item fragment uses to open the item picker. The
        // result code is not checked, so the list and totals refresh even when the picker is
        // cancelled.
        if (requestCode == ManagerActivity.MANAGER_MODE_FIND) {
            itemFragment.getAll();
            updateSubTotPed();
        }
    }

    /**
     * "P" marks a pending order. The tab listener and the item list's row taps both use this check
     * to decide whether editing is allowed.
     */
    public boolean pedidoPendente() {
        return getValueOfControl(R.id.edtSit) == "P";
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 0)
                return itemFragment;
            else
                return pagtoFragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }
}
