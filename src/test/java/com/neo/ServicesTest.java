/*
 * Runs the app's sync screen and order screen against a local service that serves files copied
 * into a per-test data folder and writes what the app sends into a store folder. Each test seeds
 * the app database through TestSupport's helpers and drives the screens with Robolectric. Java's
 * HTTP proxy properties point at the service, so the app's requests reach it. Each test then waits
 * for the status text on screen and checks the database, AppConfig and the files in the store.
 */
package com.neo;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.neo.model.database.PedidoDao;
import com.neo.util.AppConfig;
import com.neo.util.Utils;

import neoservice.NeoServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
/** Sync (SincActivity) and order sending (PedidoManagerActivity) against the services' stand-in. */
public class ServicesTest extends TestSupport {
    /**
     * A new folder per test, which JUnit deletes afterwards, so files a test appends, overwrites
     * or deletes never reach the next test or the shared seed files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private NeoServiceStub server;
    /**
     * Files the service serves; tests edit them to change what a receive brings in.
     */
    private Path data;
    /**
     * Where the service leaves what the app sent; tests read part.txt and ped.txt from it.
     */
    private Path store;

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("data").toPath();
        store = folder.newFolder("store").toPath();
        // Seeds the data folder from stubs/data, read relative to the working directory; only
        // top-level entries are copied, since Files.copy copies a directory as an empty one.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/data"))) {
            for (Path f : files) Files.copy(f, data.resolve(f.getFileName()));
        }
        // Port 0 is passed, and the port actually used is read back with getPort below.
        server = new NeoServiceStub(0, data, store);
        // HttpURLConnection honours these system properties, so every plain-HTTP request the app
        // makes goes through the service as its proxy, whatever host the app names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Company, station and password the sync logs in with; station 2 matches AppConfig.ID_EST
        // from freshInstall, and a test may override one before starting a screen.
        pref("prefCpfCnpjEmp", "12345678000195");
        pref("prefIdEst", "2");
        pref("prefSenha", "senha123");
    }

    @After
    public void stopServer() {
        // Cleared before stopping so a later test that makes HTTP calls in the same JVM is not
        // routed to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /**
     * Clicks the sync button and polls until the status label shows either the success text or the
     * failure text. It then returns the whole log label; a sync that never ends fails in waitFor
     * after 20 seconds.
     */
    private static String sync(SincActivity sinc) throws Exception {
        sinc.findViewById(R.id.btnSinc).performClick();
        waitFor(() -> text(sinc.getWindow().getDecorView(), R.id.lblSincMsg).startsWith("Sincronia concluída")
                || text(sinc.getWindow().getDecorView(), R.id.lblSincMsg).startsWith("Não foi possivel"));
        return text(sinc.getWindow().getDecorView(), R.id.lblMsg);
    }

    @Test
    public void syncSendsAndReceives() throws Exception {
        NavActivity nav = start(NavActivity.class, new Intent());
        String now = Utils.dateTimeToSql(new Date());
        // Client 102 exists only locally, so the part.txt check below shows the sync sent it.
        sql("insert into tb_part (id_part, nome, tp_pes, cpf_cnpj, fone, cep, logr, num, bairro, id_munic, sit, dt_nasc, dt_hr_cad, id_est_cad, dt_hr_ult_alt, id_est_ult_alt) "
                + "values (102, 'Ana Lima', 'PF', '123.456.789-09', '(11)3333-4444', '01001-000', 'Rua A', '1', 'Centro', 3550308, '[A]', '01/02/1990', ?, 2, ?, 2)", now, now);
        // Order 102 is marked E and gets an item, 202 is marked P; after the sync 102 reads T
        // while 202 is still P.
        order(102, 102, "E", "85,00");
        order(202, 102, "P", "10,00");
        sql("insert into tb_ped_item (id_ped, id_ped_item, id_item, vl_qtd, vl_prc_unt, vl_tot) values (102, 1, 1001, '2,00', '42,50', '85,00')");
        // Adds client 401 to what the service serves. Its payment-method field is blank, and
        // fm_pagto must come back as an empty string, not null, because || with null would make
        // the whole result null.
        Files.write(data.resolve("part.txt"), "401|Bar do Zé||PF|22233344405||||||||Rua B|10||Centro|3550308|0|[A]||\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        // Opens the sync screen through the drawer item, then runs the activity NavActivity asked
        // to start.
        nav.onNavigationItemSelected(nav.navigationView.getMenu().findItem(R.id.nav_sinc));
        SincActivity sinc = next(nav, SincActivity.class);

        String msg = sync(sinc);

        // Each step's line must appear in the log; on failure the message shows the whole log.
        for (String step : new String[]{"1 cliente(s) recebido(s)", "Pedido 102 recebido com 1 item(ns)", "1 empresa atualizada",
                "1 estação atualizados", "3 estação - configurações atualizados", "3 forma de pagamento atualizados",
                "3 condição de pagamento atualizados", "5 produtos atualizados", "4 municípios atualizados", "4 clientes atualizados"}) {
            assertTrue(step + " in\n" + msg, msg.contains(step));
        }
        assertEquals("T", one("select sit_sinc from tb_ped where id_ped = 102"));
        assertEquals("P", one("select sit_sinc from tb_ped where id_ped = 202"));
        assertEquals("Café em grãos 30kg", one("select descr from tb_item where id_item = 1004"));
        assertEquals("2,3", one("select fm_pagto from tb_part where id_part = 201"));
        assertEquals("Ana Lima", one("select nome from tb_part where id_part = 102"));
        assertEquals("Bar do Zé|", one("select nome || '|' || fm_pagto from tb_part where id_part = 401"));
        assertEquals("São Paulo", one("select descr from tb_munic where id_munic = 3550308"));
        // These come from the received data: freshInstall set both first ids to 102 and the
        // price-change flag to false.
        assertEquals(1102, AppConfig.PRIM_ID_CLI);
        assertEquals(2102, AppConfig.PRIM_ID_PED);
        assertTrue(AppConfig.EST_CNF__HAB_ALT_PRC_UNT);
        // Pipe-separated fields: the client went out with a digits-only CPF and a year-first birth
        // date, and the order below also carries its date year first.
        String received = new String(Files.readAllBytes(store.resolve("part.txt")), StandardCharsets.UTF_8);
        assertTrue(received, received.startsWith("102|Ana Lima||PF|12345678909|||1990-02-01|"));
        assertTrue(new String(Files.readAllBytes(store.resolve("ped.txt")), StandardCharsets.UTF_8).startsWith("102|102|2026-12-10|"));

        // A new sync screen shows when the last send and receive happened; after this success both
        // read today's date as Utils.dateToStr formats it.
        SincActivity reopened = start(SincActivity.class, new Intent());
        String today = Utils.dateToStr(new Date());
        assertEquals("Enviar (Ultimo envio " + today + ")", ((CheckBox) reopened.findViewById(R.id.chkEnv)).getText().toString());
        assertEquals("Receber (Ultimo recebimento " + today + ")", ((CheckBox) reopened.findViewById(R.id.chkRec)).getText().toString());
    }

    @Test
    public void wrongPasswordEndsTheSync() throws Exception {
        // Set before NavActivity starts, and the login failure below shows this is the password
        // the sync sent.
        pref("prefSenha", "errada");
        NavActivity nav = start(NavActivity.class, new Intent());
        // Unlike the drawer item, the send-orders action opens the sync screen preset to send
        // only.
        nav.onOptionsItemSelected(new RoboMenuItem(R.id.action_enviar_pedido));
        SincActivity sinc = next(nav, SincActivity.class);
        assertTrue(((CheckBox) sinc.findViewById(R.id.chkEnv)).isChecked());
        assertFalse(((CheckBox) sinc.findViewById(R.id.chkRec)).isChecked());

        String msg = sync(sinc);

        // A rejected login stops the sync before anything is received, so tb_item stays empty; the
        // failure shows in the log, the status label and a dialog.
        assertTrue(msg, msg.startsWith("Erro ao efetuar login Empresa, estação ou senha inválida"));
        assertEquals("Não foi possivel efetuar a sincronia", text(sinc.getWindow().getDecorView(), R.id.lblSincMsg));
        assertEquals("Não foi possivel efetuar a sincronia", message(dialog()));
        assertEquals("0", one("select count(*) from tb_item"));

        // a page the service fails to give fails the sync too, and neither date moves
        pref("prefSenha", "senha123");
        start(NavActivity.class, new Intent());
        Files.delete(data.resolve("munic.txt"));
        SincActivity again = start(SincActivity.class, new Intent());
        sync(again);
        assertEquals("Não foi possivel efetuar a sincronia", text(again.getWindow().getDecorView(), R.id.lblSincMsg));
        SincActivity reopened = start(SincActivity.class, new Intent());
        // Neither failed run moved the dates, so both labels keep the default a fresh install
        // shows.
        assertEquals("Enviar (Ultimo envio 01/01/2000)", ((CheckBox) reopened.findViewById(R.id.chkEnv)).getText().toString());
        assertEquals("Receber (Ultimo recebimento 01/01/2000)", ((CheckBox) reopened.findViewById(R.id.chkRec)).getText().toString());
    }

    @Test
    public void aSecondReceiveReplacesTheStation() throws Exception {
        start(NavActivity.class, new Intent());
        // The first sync uses the seed est.txt; INC_EST is checked right after, since the next
        // step overwrites that file.
        sync(start(SincActivity.class, new Intent()));
        assertEquals(100, AppConfig.INC_EST);
        // Replaces est.txt with a single row.
        Files.write(data.resolve("est.txt"), "1|2|Estação vendedor 2|10\n".getBytes(StandardCharsets.UTF_8));

        sync(start(SincActivity.class, new Intent()));

        // group_concat over all rows yields one entry, so the second receive replaced the station
        // table rather than adding to it, and INC_EST follows the new row.
        assertEquals("2:10", one("select group_concat(id_est || ':' || seq_inc) from tb_est"));
        assertEquals(10, AppConfig.INC_EST);
    }

    @Test
    public void ordersCheckedInTheOrderScreenAreSent() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        client(101, "João da Silva", "", "", "", "1", "1");
        order(102, 101, "P", "85,00");
        // Totals are stored as text in the app's format, dot for thousands and comma for decimals;
        // ped.txt below shows 202's total written as 1234.50.
        order(202, 101, "P", "1.234,50");
        order(302, 101, "T", "5,00");
        sql("insert into tb_ped_item (id_ped, id_ped_item, id_item, vl_qtd, vl_prc_unt, vl_tot) values (102, 1, 1001, '2,00', '42,50', '85,00')");
        // This item is bound as numbers, not formatted text, and the item part of the line below
        // carries them as 1 and 1234.5.
        sql("insert into tb_ped_item (id_ped, id_ped_item, id_item, vl_qtd, vl_prc_unt, vl_tot) values (202, 1, 1004, 1, 1234.5, '1.234,50')");
        main.findViewById(R.id.btnMainPedido).performClick();
        PedidoManagerActivity orders = next(main, PedidoManagerActivity.class);
        ListView list = orders.findViewById(R.id.listView);
        // Rows 0 and 1 show orders 102 and 202; row 2 is order 302, already marked T, whose
        // checkbox is disabled, so only the first two are checked for sending.
        assertFalse(row(list, 2).findViewById(R.id.chkItem).isEnabled());
        row(list, 0).findViewById(R.id.chkItem).performClick();
        row(list, 1).findViewById(R.id.chkItem).performClick();

        // Sending runs in the background. The waits poll until row 1 shows order 202's result and
        // the adapter's process id is empty, which the test takes as the send having ended.
        orders.onOptionsItemSelected(new RoboMenuItem(R.id.action_enviar_pedido));

        waitFor(() -> text(row(list, 1), R.id.sit_ped).startsWith("Pedido 202"));
        waitFor(() -> ((PedidoDao.PedidoAdapter) list.getAdapter()).getProcessId().isEmpty());
        assertEquals("Pedido 102 recebido com 1 item(ns)", text(row(list, 0), R.id.sit_ped));
        assertEquals("Pedido 202 recebido com 1 item(ns)", text(row(list, 1), R.id.sit_ped));
        // Orders sent from this screen end marked E, while the sync screen turned its sent order
        // into T; unchecked order 302 keeps T.
        assertEquals("E", one("select sit_sinc from tb_ped where id_ped = 102"));
        assertEquals("E", one("select sit_sinc from tb_ped where id_ped = 202"));
        assertEquals("T", one("select sit_sinc from tb_ped where id_ped = 302"));
        // get(1) is the second line written, order 202: its own fields, then ^ and its item's
        // fields, with numbers in dot-decimal form.
        assertEquals("202|101|2026-12-10|1|1|1234.50|0.00|0.00|1234.50|P^202|1|1004||1|1234.5|0.00|0.00|1234.50",
                Files.readAllLines(store.resolve("ped.txt")).get(1));
    }
}
