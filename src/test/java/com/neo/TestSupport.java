/*
 * Shared setup and helpers for the Robolectric tests. Before each test the app's static database
 * helper and AppConfig values are reset, so every test gets a new database and known settings;
 * after it, a helper that was opened is closed. The static helpers seed rows and read one value
 * back. They also start activities and follow the intents those send, and inspect dialogs and list
 * rows. waitFor polls for background work while running the main looper so its results reach the
 * views.
 */
package com.neo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neo.model.database.DbHelper;
import com.neo.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app keeps its database helper and settings in static fields, which
 * outlive one test inside Robolectric's sandbox, so each test starts them anew.
 */
public abstract class TestSupport {

    @Before
    public void freshInstall() throws Exception {
        // Nulling both fields makes the next DbHelper.getInstance build a new helper, and with it
        // a new database, instead of reusing one from an earlier test.
        setStatic(DbHelper.class, "dbHelper", null);
        setStatic(DbHelper.class, "db", null);
        // The baseline tests compare against: ServicesTest expects INC_EST to read 100 and both
        // first ids 102 until a receive changes them.
        AppConfig.CPF_CNPJ_EMP = "";
        AppConfig.ID_EST = 2;
        AppConfig.SENHA = "";
        AppConfig.INC_EST = 100;
        AppConfig.PRIM_ID_CLI = 102;
        AppConfig.PRIM_ID_PED = 102;
        AppConfig.EST_CNF__HAB_ALT_PRC_UNT = false;
        ItemManagerActivity.ultimoIdItem = "";
    }

    @After
    public void closeDb() throws Exception {
        // getInstance runs only when the field is set, so it is never asked to build a helper from
        // a null context.
        if (getStatic(DbHelper.class, "dbHelper") != null) DbHelper.getInstance(null).close();
    }

    /**
     * Reflection reaches private static fields; getDeclaredField looks only in c itself, not in
     * its superclasses.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void pref(String key, String value) {
        // commit writes synchronously, so the value is stored before the next screen reads the
        // settings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** The database as the app opens it (created from the assets on first use). */
    static SQLiteDatabase db() {
        return DbHelper.getInstance(RuntimeEnvironment.getApplication()).getDb();
    }

    static void sql(String sql, Object... args) {
        // Arguments bind to the ? placeholders in order; execSQL is for statements that return no
        // rows.
        db().execSQL(sql, args);
    }

    /**
     * First column of the first row as text, or null when there are no rows or the value is SQL
     * NULL; the cursor is closed even if reading throws.
     */
    static String one(String sql, String... args) {
        android.database.Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    static void client(int id, String nome, String fone, String cel, String cpfCnpj, String condPagto, String fmPagto) {
        sql("insert into tb_part (id_part, nome, tp_pes, cpf_cnpj, fone, cel, id_munic, sit, cond_pagto, fm_pagto) values (?, ?, 'PF', ?, ?, ?, 3550308, '[A]', ?, ?)",
                id, nome, cpfCnpj, fone, cel, condPagto, fmPagto);
    }

    static void item(int id, String descr, double price, String cdRef) {
        sql("insert into tb_item (id_item, descr, id_und_med, vl_prc_vnd, cd_ref, sit) values (?, ?, 'UN', ?, ?, 'A')", id, descr, price, cdRef);
    }

    /** Municípios, payment methods and conditions, as a sync would leave them. */
    static void tables() {
        sql("insert into tb_munic (id_munic, descr, id_uf) values (3550308, 'São Paulo', 'SP')");
        sql("insert into tb_munic (id_munic, descr, id_uf) values (4106902, 'Curitiba', 'PR')");
        sql("insert into tb_fm_pagto (id_fm_pagto, descr) values (1, 'Dinheiro'), (2, 'Boleto'), (3, 'Cartão')");
        sql("insert into tb_cond_pagto (id_cond_pagto, descr, vl_desc, vl_acr) values (1, 'À vista', 0, 0), (2, '30 dias', 0, 0), (3, '30/60 dias', 0, 0)");
    }

    static void order(int id, int idCli, String sitSinc, String vlTot) {
        // Sub-total and total both take vlTot and discounts are zero, so callers pass amounts
        // already in the app's text format; date, condition, method and station are fixed.
        sql("insert into tb_ped (id_ped, id_cli, dt_ped, id_cond_pagto, id_fm_pagto, vl_sub_tot, vl_desc_perc, vl_desc, vl_tot, sit_sinc, dt_hr_ult_alt, id_est_ult_alt) "
                + "values (?, ?, '10/12/2026', 1, 1, ?, '0,00', '0,00', ?, ?, '2026-12-10 10:00:00', 2)", id, idCli, vlTot, vlTot, sitSinc);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; idle
        // then runs what it posted to the main looper.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** Runs the screen the activity started, as the device would, with the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed once.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().equals(cls.getName()));
        return start(cls, i);
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void back(Activity from, Activity finished, Intent request) {
        assertTrue(finished.isFinishing());
        // Delivers the finished screen's result code and data to from's onActivityResult, matched
        // by the intent that started it.
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not an AlertDialog or is no longer showing; answer would
        // then throw.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    static void answer(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static List<Dialog> dialogs() {
        return ShadowDialog.getShownDialogs();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row view the list shows at a position. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row on each call, so every call
        // reflects the adapter's current data and is a different view from one clicked earlier.
        return list.getAdapter().getView(position, null, list);
    }

    static void click(ListView list, int position) {
        // Calls the list's item-click listener directly, passing the adapter's id for that
        // position.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms, running the main looper between checks so results posted from
        // background threads reach the views; fails with "timed out" once 20 seconds pass without
        // the condition holding.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
