/*
 * Robolectric tests for the drawer activity: on first start the database is created at schema
 * version 14 with every listed table and column, a failed create or upgrade shows its error and
 * throws, and the drawer swaps list fragments, starts sync and settings, and reloads after their
 * results.
 */
package com.neo;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.neo.model.database.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavActivityTest extends TestSupport {

    /**
     * Each table name with the columns the test selects from it; a missing table or column makes
     * the rawQuery throw.
     */
    private static final String[][] SCHEMA = {
            {"tb_part", "id_part, nome, raz_soc, tp_pes, cpf_cnpj, rg, insc, dt_nasc, fone, cel, email, cep, logr, num, compl, bairro, id_munic, id_rota, sit, cond_pagto, fm_pagto, dt_hr_cad, id_est_cad, dt_hr_ult_alt, id_est_ult_alt"},
            {"tb_ped", "id_ped, id_cli, dt_ped, id_cond_pagto, id_fm_pagto, vl_sub_tot, vl_desc_perc, vl_desc, vl_tot, sit_sinc, dt_hr_cad, id_est_cad, dt_hr_ult_alt, id_est_ult_alt"},
            {"tb_ped_item", "id_ped, id_ped_item, id_item, id_und_med, vl_qtd, vl_prc_unt, vl_tot"},
            {"tb_item", "id_item, descr, id_und_med, vl_prc_vnd, cd_bar, cd_ref, cd_fabr, sit"},
            {"tb_munic", "id_munic, descr, id_uf"},
            {"tb_fm_pagto", "id_fm_pagto, descr"},
            {"tb_cond_pagto", "id_cond_pagto, descr, vl_desc, vl_acr"},
            {"tb_emp", "id_emp, nome"},
            {"tb_est", "id_est, descr, seq_inc"},
            {"tb_est_cnf", "id_est, id_cnf, val"},
    };

    @Test
    public void firstStartCreatesTheDatabaseAndShowsTheOrders() {
        pref("prefCpfCnpjEmp", "12345678000195");
        NavActivity nav = start(NavActivity.class, new Intent());

        List<String> messages = new ArrayList<>();
        for (Dialog d : dialogs()) messages.add(message((android.app.AlertDialog) d));
        // A fresh install shows both alerts; the messages are compared in the order dialogs()
        // returns them.
        assertEquals(Arrays.asList("Banco de dados atualizado com sucesso", "Banco de dados criado com sucesso"), messages);
        for (String[] table : SCHEMA) {
            db().rawQuery("select " + table[1] + " from " + table[0], null).close();
        }
        // After creation the database reports schema version 14.
        assertEquals("14", one("pragma user_version"));
        assertEquals("12.345.678/0001-95", text(nav.navigationView.getHeaderView(0), R.id.navHeaderText2));
        // The order list is the default fragment, so the title starts as its name.
        assertEquals("Pedido", nav.getTitle().toString());

        client(101, "João da Silva", "", "", "", "1", "1");
        order(102, 101, "P", "85,00");
        // A second start finds the database ready: the list shows the new order with its client's
        // name and no further alert appears, so the count stays at 2.
        NavActivity again = start(NavActivity.class, new Intent());
        ListView list = again.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("102", text(row(list, 0), R.id.id_ped));
        assertEquals("João da Silva", text(row(list, 0), R.id.descr_cli));
        assertEquals(2, dialogs().size());
    }

    @Test
    public void aFailedCreateOrUpgradeShowsTheErrorAndIsNotRecorded() {
        NavActivity nav = start(NavActivity.class, new Intent());
        try {
            // Asks for an upgrade to 15 with no script for it; the alert shows the missing
            // script's name and the exception escapes.
            new DbHelper(nav).onUpgrade(db(), 14, 15);
            fail("a missing upgrade script must stop the upgrade");
        } catch (RuntimeException expected) {
        }
        assertEquals("script-000015.sql", message(dialog()));
        try {
            // Running creation again on the existing database fails because its tables already
            // exist, and that error text is shown.
            new DbHelper(nav).onCreate(db());
            fail("a failed creation script must stop the creation");
        } catch (RuntimeException expected) {
        }
        assertTrue(message(dialog()), message(dialog()).contains("already exists"));
    }

    @Test
    public void drawerSwapsListsAndOpensSyncAndSettings() {
        NavActivity nav = start(NavActivity.class, new Intent());
        RoboMenu menu = new RoboMenu(nav);
        nav.onCreateOptionsMenu(menu);
        // The send-orders action is in the menu only while the order fragment is shown.
        assertTrue(menu.findItem(R.id.action_enviar_pedido) != null);

        select(nav, R.id.nav_cliente);
        assertTrue(current(nav) instanceof ClienteManagerFragment);
        assertEquals("Cliente", nav.getTitle().toString());
        menu = new RoboMenu(nav);
        nav.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.action_enviar_pedido));

        select(nav, R.id.nav_item);
        assertTrue(current(nav) instanceof ItemManagerFragment);
        assertEquals("Item", nav.getTitle().toString());

        select(nav, R.id.nav_sinc);
        assertEquals(SincActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
        // Sync starts an activity without replacing the current fragment.
        assertTrue(current(nav) instanceof ItemManagerFragment);

        select(nav, R.id.nav_conf);
        Intent conf = shadowOf(nav).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), conf.getComponent().getClassName());
        pref("prefCpfCnpjEmp", "11222333000181");
        // Even a cancelled result from settings refreshes the header with the newly saved
        // document.
        shadowOf(nav).receiveResult(conf, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("11.222.333/0001-81", text(nav.navigationView.getHeaderView(0), R.id.navHeaderText2));

        // back on the order list, a trip to the sync screen keeps its fragment for the menu and reloads
        select(nav, R.id.nav_pedido);
        select(nav, R.id.nav_sinc);
        shadowOf(nav).getNextStartedActivity();
        // The send action starts sync with the ENVIAR extra; an OK result reloads the order list,
        // which then holds the order written in the meantime.
        assertTrue(nav.onOptionsItemSelected(new RoboMenuItem(R.id.action_enviar_pedido)));
        Intent send = shadowOf(nav).getNextStartedActivity();
        assertEquals("ENVIAR", send.getStringExtra("ENVIAR"));
        client(101, "João da Silva", "", "", "", "1", "1");
        order(102, 101, "P", "10,00");
        shadowOf(nav).receiveResult(send, android.app.Activity.RESULT_OK, new Intent());
        assertEquals(1, ((ListView) nav.findViewById(R.id.listView)).getAdapter().getCount());
    }

    private static void select(NavActivity nav, int id) {
        nav.onNavigationItemSelected(nav.navigationView.getMenu().findItem(id));
        // Idling lets the fragment transaction commit before the caller inspects the container.
        idle();
    }

    /**
     * The fragment currently held by the content container.
     */
    private static Fragment current(NavActivity nav) {
        return nav.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }
}
