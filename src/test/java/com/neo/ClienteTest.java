/*
 * Robolectric tests for the client screens: the list's accent-insensitive filter and masked rows,
 * opening the form to edit or to create, the new-client form's masks, pickers and save, a refused
 * save with an empty required field, and the form closing when the first client code is rejected.
 * Each test works on the activities it launches and the rows it writes through the shared test
 * helpers.
 */
package com.neo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.neo.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClienteTest extends TestSupport {

    @Test
    public void clientListFiltersShowsMasksAndOpensTheForm() {
        MainActivity main = start(MainActivity.class, new Intent());
        tables();
        client(101, "João da Silva", "1133334444", "11987654321", "12345678909", "1", "1");
        client(201, "Maria Souza", "", "", "11222333000181", "1", "1");
        main.findViewById(R.id.btnMainCliente).performClick();
        ClienteManagerActivity clientes = next(main, ClienteManagerActivity.class);
        ListView list = clientes.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());

        // The row is written straight to the table after the list was loaded; typing in the filter
        // queries again, so the row still appears.
        sql("insert into tb_part (id_part, nome, tp_pes, sit) values (301, 'Pedro Alves', 'PF', '[A]')");
        ((EditText) clientes.findViewById(R.id.edtFind)).setText("pedro");
        // With no phone columns set, the phone text is empty and the cell-phone icon is hidden.
        assertEquals("", text(row(list, 0), R.id.fone));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imgCel).getVisibility());
        ((EditText) clientes.findViewById(R.id.edtFind)).setText("joao");
        // The lowercase, unaccented "joao" still matches the accented name, leaving one of the
        // three rows.
        assertEquals(1, list.getAdapter().getCount());
        View r = row(list, 0);
        assertEquals("101 - João da Silva", text(r, R.id.nome));
        // Stored digits are masked on display: 10 digits as a landline, 11 as a cell phone, and
        // the 11-digit document as a CPF.
        assertEquals("(11)3333-4444", text(r, R.id.fone));
        assertEquals("(11)98765-4321", text(r, R.id.cel));
        assertEquals("123.456.789-09", text(r, R.id.cpf_cnpj));
        assertEquals("São Paulo", text(r, R.id._description2));

        click(list, 0);
        // The intent is peeked before next() takes it, so its extras can still be checked once the
        // form is open.
        Intent edit = shadowOf(clientes).peekNextStartedActivityForResult().intent;
        ClienteRegisterActivity form = next(clientes, ClienteRegisterActivity.class);
        // Opening an existing row uses register mode 200; the new-record paths below use 100.
        assertEquals(200, edit.getIntExtra("REGISTER_MODE", 0));
        // The code label is the client id left-padded with zeros to eight digits.
        assertEquals("00000101", text(form.getWindow().getDecorView(), R.id.lblCod));
        ((EditText) form.findViewById(R.id.edtLogr)).setText("Rua Direita");
        ((EditText) form.findViewById(R.id.edtNum)).setText("200");
        ((EditText) form.findViewById(R.id.edtBairro)).setText("Centro");
        ((EditText) form.findViewById(R.id.edtCep)).setText("01001000");
        assertTrue(form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save)));
        back(clientes, form, edit);
        assertEquals("Registro salvo com sucesso", message(dialog()));
        // Still three rows after saving, so the edit updated client 101 instead of inserting a
        // copy.
        assertEquals("3", one("select count(*) from tb_part"));
        assertEquals("200", one("select num from tb_part where id_part = 101"));

        clientes.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        assertEquals(100, shadowOf(clientes).getNextStartedActivity().getIntExtra("REGISTER_MODE", 0));
        NavActivity nav = start(NavActivity.class, new Intent());
        // The drawer's client fragment offers the same new-record path through its own button.
        nav.onNavigationItemSelected(nav.navigationView.getMenu().findItem(R.id.nav_cliente));
        idle();
        nav.findViewById(R.id.btnNew).performClick();
        Intent novo = shadowOf(nav).getNextStartedActivity();
        assertEquals(ClienteRegisterActivity.class.getName(), novo.getComponent().getClassName());
        assertEquals(100, novo.getIntExtra("REGISTER_MODE", 0));
    }

    @Test
    public void newClientFormMasksPicksAndSaves() {
        start(NavActivity.class, new Intent());
        tables();
        ClienteRegisterActivity form = start(ClienteRegisterActivity.class, new Intent().putExtra("REGISTER_MODE", 100));
        View v = form.getWindow().getDecorView();
        assertEquals("00000102", text(v, R.id.lblCod));
        // The company-name field stays hidden until the person-type spinner moves to its second
        // entry, which is saved as PJ.
        assertEquals(View.GONE, form.findViewById(R.id.edtRazSoc).getVisibility());

        ((EditText) form.findViewById(R.id.edtNome)).setText("Ana Lima");
        ((Spinner) form.findViewById(R.id.edtTpPes)).setSelection(1);
        idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.edtRazSoc).getVisibility());
        ((EditText) form.findViewById(R.id.edtRazSoc)).setText("Ana Lima Comercio Ltda");
        ((EditText) form.findViewById(R.id.edtCpfCnpj)).setText("11222333000181");
        // Each masked field is formatted as it is typed: 14 digits become a CNPJ, 10 a landline, 8
        // a postal code.
        assertEquals("11.222.333/0001-81", text(v, R.id.edtCpfCnpj));
        ((EditText) form.findViewById(R.id.edtFone)).setText("1133334444");
        assertEquals("(11)3333-4444", text(v, R.id.edtFone));
        ((EditText) form.findViewById(R.id.edtCep)).setText("80010000");
        assertEquals("80010-000", text(v, R.id.edtCep));
        ((EditText) form.findViewById(R.id.edtLogr)).setText("Rua XV");
        ((EditText) form.findViewById(R.id.edtNum)).setText("10");
        ((EditText) form.findViewById(R.id.edtBairro)).setText("Centro");

        form.findViewById(R.id.edtDtNasc).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 1 here shows as 02 in the field.
        picker.updateDate(1990, 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01/02/1990", text(v, R.id.edtDtNasc));

        form.findViewById(R.id.edtMunic).performClick();
        Intent find = shadowOf(form).peekNextStartedActivityForResult().intent;
        MunicipioManagerActivity munic = next(form, MunicipioManagerActivity.class);
        // The municipality field opens the municipality list in find mode; choosing row 0 returns
        // it to the form as name and state.
        assertEquals(ManagerActivity.MANAGER_MODE_FIND, find.getIntExtra("MANAGER_MODE", 0));
        click(munic.findViewById(R.id.listView), 0);
        back(form, munic, find);
        assertEquals("CURITIBA - PR", text(v, R.id.edtMunic));

        form.findViewById(R.id.btnSave2).performClick();

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The save uppercases the name, keeps the masks in the stored document and phone, stores
        // the picked municipality's id, and sets the status, both station ids and the creation
        // time.
        assertEquals("ANA LIMA|PJ|11.222.333/0001-81|(11)3333-4444|4106902|01/02/1990|[A]|2|2",
                one("select nome || '|' || tp_pes || '|' || cpf_cnpj || '|' || fone || '|' || id_munic || '|' || dt_nasc || '|' || sit"
                        + " || '|' || id_est_cad || '|' || id_est_ult_alt from tb_part where id_part = 102 and dt_hr_cad is not null"));
    }

    @Test
    public void emptyRequiredFieldRefusesTheSave() {
        start(NavActivity.class, new Intent());
        ClienteRegisterActivity form = start(ClienteRegisterActivity.class, new Intent().putExtra("REGISTER_MODE", 100));
        ((EditText) form.findViewById(R.id.edtNome)).setText("Ana Lima");

        form.findViewById(R.id.btnSave2).performClick();

        // Only the name is filled, so the save stops at the empty document field, keeps the form
        // open and writes nothing.
        assertEquals("O campo deve ser preenchido", ((EditText) form.findViewById(R.id.edtCpfCnpj)).getError().toString());
        assertFalse(form.isFinishing());
        assertEquals("0", one("select count(*) from tb_part"));
    }

    @Test
    public void firstIdOutsideTheStationSequenceClosesTheForm() {
        start(NavActivity.class, new Intent());
        AppConfig.PRIM_ID_CLI = 105;
        ClienteRegisterActivity form = start(ClienteRegisterActivity.class, new Intent().putExtra("REGISTER_MODE", 100));

        // Two alerts are expected, the first-code one just before the next-code one; the positive
        // answer on the last closes the form.
        assertTrue(message((android.app.AlertDialog) dialogs().get(dialogs().size() - 2)).startsWith("Primeiro código inválido."));
        assertTrue(message(dialog()).startsWith("Próximo código inválido."));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }
}
