/*
 * Robolectric tests for items and orders: filtering the item list, building an order from item
 * picks and saving it with client, condition and method, refusing a save with any of those
 * missing, handling a leftover unfinished order, applying a discount by percent or by amount,
 * opening saved orders as editable or read-only by status, and the list's status labels, colors
 * and checks. Most tests begin from withData, with the drawer activity already running.
 */
package com.neo;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

import com.neo.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PedidoTest extends TestSupport {

    /**
     * Starts the drawer activity first, whose first start creates the database, then adds three
     * items and one client; the returned activity shows the order list.
     */
    private NavActivity withData() {
        NavActivity nav = start(NavActivity.class, new Intent());
        tables();
        item(1001, "Arroz tipo 1 5kg", 24.9, "ARZ5");
        item(1003, "Açúcar cristal 5kg", 19.75, "ACU5");
        item(1004, "Café em grãos 30kg", 1234.5, "CAF30");
        client(101, "João da Silva", "", "", "", "1,2", "2,3");
        return nav;
    }

    /**
     * Clicks a lookup field, keeps the request intent before next() takes it, picks the given row
     * in the opened list and sends that result back to the form.
     */
    private static void pick(android.app.Activity form, int field, Class<? extends ManagerActivity> finder, int position) {
        form.findViewById(field).performClick();
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        ManagerActivity m = next(form, finder);
        click(m.findViewById(R.id.listView), position);
        back(form, m, request);
    }

    @Test
    public void itemListFiltersByNameAndByCode() {
        NavActivity nav = withData();
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.btnMainItem).performClick();
        ItemManagerActivity items = next(main, ItemManagerActivity.class);
        ListView list = items.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) items.findViewById(R.id.edtFind)).setText("acucar");
        // "acucar" matches the accented description, so the name filter ignores accents and case.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Açúcar cristal 5kg", text(row(list, 0), R.id.descr));
        ((EditText) items.findViewById(R.id.edtFind)).setText("");
        ((EditText) items.findViewById(R.id.edtIdItemFilter)).setText("CAF30");
        // The code filter matches the reference code "CAF30" as well as the numeric id "1001".
        assertEquals(1, list.getAdapter().getCount());
        // Prices show with a currency sign, a dot thousands separator and comma decimals: 1234.5
        // becomes 1.234,50.
        assertEquals("R$ 1.234,50", text(row(list, 0), R.id.vl_prc_vnd));
        ((EditText) items.findViewById(R.id.edtIdItemFilter)).setText("1001");
        assertEquals("Arroz tipo 1 5kg", text(row(list, 0), R.id.descr));

        nav.onNavigationItemSelected(nav.navigationView.getMenu().findItem(R.id.nav_item));
        idle();
        ListView fragmentList = nav.findViewById(R.id.listView);
        ((EditText) nav.findViewById(R.id.edtFilter)).setText("cafe");
        assertEquals(1, fragmentList.getAdapter().getCount());
        ((EditText) nav.findViewById(R.id.edtIdItemFilter)).setText("1003");
        // The drawer fragment's name and code filters combine: "cafe" with code 1003 matches
        // nothing, and clearing the name leaves only item 1003.
        assertEquals(0, fragmentList.getAdapter().getCount());
        ((EditText) nav.findViewById(R.id.edtFilter)).setText("");
        assertEquals("R$ 19,75", text(row(fragmentList, 0), R.id.vl_prc_vnd));
    }

    @Test
    public void newOrderWithItemsAndPaymentIsSaved() {
        NavActivity nav = withData();
        nav.findViewById(R.id.btnNew).performClick();
        Intent request = shadowOf(nav).peekNextStartedActivityForResult().intent;
        PedidoRegisterActivity form = next(nav, PedidoRegisterActivity.class);

        form.findViewById(R.id.btnNovo).performClick();
        Intent find = shadowOf(form).peekNextStartedActivityForResult().intent;
        ItemManagerActivity items = next(form, ItemManagerActivity.class);
        click(items.findViewById(R.id.listView), 0);
        // Choosing an item opens a dialog fragment tagged pedido_item with the item's name and
        // unit price.
        View d = ((DialogFragment) items.getSupportFragmentManager().findFragmentByTag("pedido_item")).getView();
        assertEquals("Arroz tipo 1 5kg", text(d, R.id.edtItemPed));
        assertEquals("24,90", text(d, R.id.edtVlPrcUntItem));
        d.findViewById(R.id.btnQtdMais).performClick();
        // One press of the plus button raises the quantity from 1 to 2, and the total follows: 2 ×
        // 24,90 = 49,80.
        assertEquals("2,00", text(d, R.id.edtVlQtdItem));
        assertEquals("49,80", text(d, R.id.edtVlTotItem));
        d.findViewById(R.id.btnSalvar).performClick();
        idle();
        // Saving the dialog records the item's id as the last one chosen.
        assertEquals("1001", ItemManagerActivity.ultimoIdItem);
        items.onBackPressed();
        back(form, items, find);

        ListView itemList = (ListView) form.findViewById(R.id.itemListView);
        assertEquals(1, itemList.getAdapter().getCount());
        assertEquals("49,80", text(form.getWindow().getDecorView(), R.id.lblTotPed));
        click(itemList, 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.itemCntt).getVisibility());
        // Tapping the form's item opens its edit panel; another plus makes 3 units, so the
        // subtotal becomes 3 × 24,90 = 74,70.
        form.findViewById(R.id.btnQtdMais).performClick();
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("74,70", text(form.getWindow().getDecorView(), R.id.edtVlSubTot));

        // Client and payment fields live on the pager's second page.
        form.mViewPager.setCurrentItem(1);
        pick(form, R.id.edtPart, ClienteManagerActivity.class, 0);
        // The picked client's name is shown uppercased.
        assertEquals("JOÃO DA SILVA", text(form.getWindow().getDecorView(), R.id.edtPart));
        form.findViewById(R.id.edtCondPagto).performClick();
        // The condition list opened for this client holds two entries; the pick below takes its
        // second row.
        assertEquals(2, ((ListView) next(form, CondicaoPagamentoManagerActivity.class).findViewById(R.id.listView)).getAdapter().getCount());
        pick(form, R.id.edtCondPagto, CondicaoPagamentoManagerActivity.class, 1);
        pick(form, R.id.edtFmPagto, FormaPagamentoManagerActivity.class, 0);
        // The order date defaults to today.
        assertEquals(Utils.dateToStr(new Date()), text(form.getWindow().getDecorView(), R.id.edtDtPed));

        assertTrue(form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save)));
        back(nav, form, request);

        assertEquals("Registro salvo com sucesso", message(dialog()));
        // Stored: order 102 for client 101, condition 1, method 2, subtotal and total both 74,70
        // with no discount, status P and the last-change station.
        assertEquals("102|101|1|2|74,70|74,70|P|2", one("select id_ped || '|' || id_cli || '|' || id_cond_pagto || '|' || id_fm_pagto || '|' "
                + "|| vl_sub_tot || '|' || vl_tot || '|' || sit_sinc || '|' || id_est_ult_alt from tb_ped"));
        // The single item row keeps quantity 3,00 and total 74,70 as comma-decimal text.
        assertEquals("102|1001|3,00|74,70", one("select id_ped || '|' || id_item || '|' || vl_qtd || '|' || vl_tot from tb_ped_item"));
        assertEquals("1", one("select count(*) from tb_ped_item"));
        assertEquals("102", text(row(nav.findViewById(R.id.listView), 0), R.id.id_ped));
    }

    @Test
    public void saveNeedsClientConditionAndMethod() {
        withData();
        PedidoRegisterActivity form = start(PedidoRegisterActivity.class, new Intent().putExtra("REGISTER_MODE", 100));

        // The first failed save moves the pager to page 1, where the required fields are; later
        // attempts flag client, then condition, then method, one per save, and nothing is stored.
        assertFalse(form.actionSave());
        assertEquals(1, form.mViewPager.getCurrentItem());
        assertFalse(form.actionSave());
        assertEquals("O campo deve ser preenchido", ((EditText) form.findViewById(R.id.edtPart)).getError().toString());
        pick(form, R.id.edtPart, ClienteManagerActivity.class, 0);
        assertFalse(form.actionSave());
        assertEquals("O campo deve ser preenchido", ((EditText) form.findViewById(R.id.edtCondPagto)).getError().toString());
        pick(form, R.id.edtCondPagto, CondicaoPagamentoManagerActivity.class, 0);
        assertFalse(form.actionSave());
        assertEquals("O campo deve ser preenchido", ((EditText) form.findViewById(R.id.edtFmPagto)).getError().toString());
        assertEquals("0", one("select count(*) from tb_ped"));
    }

    @Test
    public void keptItemsAndDiscountInPercentOrAmount() {
        withData();
        // An item row under order id -1 is what the form treats as an unfinished order: it asks to
        // delete it, and the negative answer keeps the row in the new order.
        sql("insert into tb_ped_item (id_ped, id_ped_item, id_item, vl_qtd, vl_prc_unt, vl_tot) values (-1, 1, 1001, 19, 100, 1900)");
        PedidoRegisterActivity form = start(PedidoRegisterActivity.class, new Intent().putExtra("REGISTER_MODE", 100));
        assertEquals("Existe um pedido em andamento, deseja excluílo?", message(dialog()));
        answer(DialogInterface.BUTTON_NEGATIVE);
        ListView itemList = (ListView) form.findViewById(R.id.itemListView);
        assertEquals(1, itemList.getAdapter().getCount());
        click(itemList, 0);
        form.findViewById(R.id.btnQtdMais).performClick();
        form.findViewById(R.id.btnSave).performClick();
        // 19 units at 100 plus one press makes 20, so the item total is 20 × 100 = 2.000,00.
        assertEquals("R$ 2.000,00", text(row(itemList, 0), R.id.vl_tot));
        click(itemList, 0);
        assertEquals("2.000,00", text(form.getWindow().getDecorView(), R.id.edtVlTotItem));
        // Cancelling the item edit leaves the subtotal at 2.000,00.
        form.findViewById(R.id.btnCancelar).performClick();
        assertEquals("2.000,00", text(form.getWindow().getDecorView(), R.id.edtVlSubTot));
        form.mViewPager.setCurrentItem(1);
        idle();

        EditText perc = (EditText) form.findViewById(R.id.edtVlDescPerc);
        perc.requestFocus();
        // With the percent field focused, typing 10 derives the amount: 10% of 2.000,00 = 200,00,
        // total 1.800,00.
        perc.setText("10");
        assertEquals("200,00", text(perc.getRootView(), R.id.edtVlDesc));
        assertEquals("1.800,00", text(perc.getRootView(), R.id.edtVlTotPed));

        EditText desc = (EditText) form.findViewById(R.id.edtVlDesc);
        desc.requestFocus();
        // With the amount field focused the percent follows instead: 500 / 2.000 = 25%, total
        // 1.500,00.
        desc.setText("500");
        assertEquals("25,00", text(perc.getRootView(), R.id.edtVlDescPerc));
        assertEquals("1.500,00", text(perc.getRootView(), R.id.edtVlTotPed));

        // with no items left there is nothing to take a percentage of
        click(itemList, 0);
        form.findViewById(R.id.btnDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        desc.requestFocus();
        desc.setText("50");
        // With the subtotal at zero the percent stays 0,00 and the test expects a total of 0,00,
        // not 0 − 50.
        assertEquals("0,00", text(perc.getRootView(), R.id.edtVlDescPerc));
        assertEquals("0,00", text(perc.getRootView(), R.id.edtVlTotPed));
    }

    @Test
    public void unfinishedOrderIsOfferedForDeletion() {
        withData();
        sql("insert into tb_ped_item (id_ped, id_ped_item, id_item, vl_qtd, vl_prc_unt, vl_tot) values (-1, 1, 1001, 1, 24.9, 24.9)");
        PedidoRegisterActivity form = start(PedidoRegisterActivity.class, new Intent().putExtra("REGISTER_MODE", 100));
        // Answering yes to the start-up question deletes the leftover item rows.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", one("select count(*) from tb_ped_item"));

        sql("insert into tb_ped_item (id_ped, id_ped_item, id_item, vl_qtd, vl_prc_unt, vl_tot) values (-1, 1, 1001, 1, 24.9, 24.9)");
        // Back with a leftover order asks before leaving; the form stays open until the answer,
        // and yes deletes the rows and finishes it.
        form.onBackPressed();
        assertEquals("Existe um pedido em andamento, deseja cancelar?", message(dialog()));
        assertFalse(form.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", one("select count(*) from tb_ped_item"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void existingOrderOpensEditableWhilePending() {
        NavActivity nav = withData();
        order(102, 101, "P", "49,80");
        order(202, 101, "T", "24,90");
        // Item values are stored as comma-decimal text, matching what the form itself writes.
        sql("insert into tb_ped_item (id_ped, id_ped_item, id_item, vl_qtd, vl_prc_unt, vl_tot) values (102, 1, 1001, '2,00', '24,90', '49,80')");
        sql("insert into tb_ped_item (id_ped, id_ped_item, id_item, vl_qtd, vl_prc_unt, vl_tot) values (202, 1, 1001, '1,00', '24,90', '24,90')");
        // Reloads the order list so the two orders written after start appear.
        nav.changeFragment();
        idle();
        ListView orders = nav.findViewById(R.id.listView);

        click(orders, 0);
        PedidoRegisterActivity pending = next(nav, PedidoRegisterActivity.class);
        View v = pending.getWindow().getDecorView();
        // A pending order opens editable: its code, uppercased client, total, one item, the save
        // button and the save menu entry are all present.
        assertEquals("102", text(v, R.id.lblCod));
        assertEquals("JOÃO DA SILVA", text(v, R.id.edtPart));
        assertEquals("49,80", text(v, R.id.lblTotPed));
        assertEquals(1, ((ListView) pending.findViewById(R.id.itemListView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.btnSave2).getVisibility());
        assertTrue(pending.findViewById(R.id.edtPart).isEnabled());
        RoboMenu menu = new RoboMenu(pending);
        pending.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_save).isVisible());
        click((ListView) pending.findViewById(R.id.itemListView), 0);
        pending.findViewById(R.id.btnDelete).performClick();
        idle();
        // Deleting the only item and confirming drops the total to 0,00.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ListView) pending.findViewById(R.id.itemListView)).getAdapter().getCount());
        assertEquals("0,00", text(v, R.id.lblTotPed));
        pending.finish();

        click(orders, 1);
        PedidoRegisterActivity sent = next(nav, PedidoRegisterActivity.class);
        // A sent order (status T) opens read-only: save and new-item buttons hidden, client field
        // disabled, save action invisible, and tapping an item shows no edit panel.
        assertEquals(View.GONE, sent.findViewById(R.id.btnSave2).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.btnNovo).getVisibility());
        assertFalse(sent.findViewById(R.id.edtPart).isEnabled());
        menu = new RoboMenu(sent);
        sent.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_save).isVisible());
        click((ListView) sent.findViewById(R.id.itemListView), 0);
        assertEquals(View.GONE, sent.findViewById(R.id.itemCntt).getVisibility());
    }

    @Test
    public void orderListShowsStatusAndChecksOnlyPending() {
        NavActivity nav = withData();
        String[][] expected = {{"P", "Pendente", "holo_blue_light"}, {"E", "Enviar", "holo_blue_dark"},
                {"C", "Cancelado", "darker_gray"}, {"T", "Enviado", "holo_green_dark"}};
        // Orders 102, 202, 302 and 402, one per status, all for the same client and total.
        for (int i = 0; i < expected.length; i++) order(102 + 100 * i, 101, expected[i][0], "10,00");
        nav.changeFragment();
        idle();
        ListView orders = nav.findViewById(R.id.listView);

        for (int i = 0; i < expected.length; i++) {
            View r = row(orders, i);
            assertEquals(String.valueOf(102 + 100 * i), text(r, R.id.id_ped));
            assertEquals("10/12/2026", text(r, R.id.dt_ped));
            assertEquals("João da Silva", text(r, R.id.descr_cli));
            assertEquals("São Paulo", text(r, R.id.descr_munic));
            assertEquals("10,00", text(r, R.id.vl_tot_ped));
            // Each status letter maps to a label and a platform text color, and only the pending
            // row's check box is enabled.
            assertEquals(expected[i][1], text(r, R.id.sit_ped));
            int color = nav.getResources().getIdentifier(expected[i][2], "color", "android");
            assertEquals(nav.getResources().getColor(color), ((android.widget.TextView) r.findViewById(R.id.sit_ped)).getCurrentTextColor());
            assertEquals(i == 0, r.findViewById(R.id.chkItem).isEnabled());
        }

        // a row view recycled for another order takes that order's check, not the last one's
        View first = row(orders, 0);
        first.findViewById(R.id.chkItem).performClick();
        // Passing row 0's view as the convertView for row 1 must clear the check, and passing it
        // back for row 0 must restore it, so check state follows the order, not the view.
        View recycled = orders.getAdapter().getView(1, first, orders);
        assertFalse(((CheckBox) recycled.findViewById(R.id.chkItem)).isChecked());
        assertTrue(((CheckBox) orders.getAdapter().getView(0, recycled, orders).findViewById(R.id.chkItem)).isChecked());
    }
}
