/*
 * Lists orders and, from the menu's send action, uploads each checked order to a SOAP web service
 * on a background task. For each checked row the task marks that order as in progress on the
 * adapter, builds a delimited text of the order header and its items from the local database,
 * calls the service, and records the reply on the adapter. An order is marked as sent ("E") only
 * when the reply starts with "Pedido". The list adapter is the state shared with the UI: the
 * background thread changes its progress markers and results, and each change is followed by
 * notifyDataSetChanged posted to the UI thread.
 */
package com.neo;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.neo.model.database.DbHelper;
import com.neo.model.database.PedidoDao;
import com.neo.model.database.PedidoDao.PedidoAdapter;
import com.neo.util.AppConfig;
import com.neo.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PedidoManagerActivity extends ManagerActivity {
    private static String TAG = "NeoDroid";
    ListView listView;

    {
        // Runs before onCreate, so ManagerActivity already sees the register screen class and the
        // DAO class when it sets itself up.
        registerClass = PedidoRegisterActivity.class;
        setDaoClass(PedidoDao.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = findViewById(R.id.listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pedido_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each tap on the send action starts a new task; every other menu item is handled by
        // ManagerActivity.
        if (id == R.id.action_enviar_pedido) {
            AsyncCallWS task = new AsyncCallWS();
            task.execute();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        private final String NAMESPACE = "http://tempuri.org/";
        private final String URL = "http://webservice.example/service/OrderService.asmx?wsdl";
        /**
         * The SOAP action is the namespace followed by the method name.
         */
        private final String SOAP_ACTION = NAMESPACE + "insert";
        private final String METHOD_NAME = "insert";

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {
            try {
                // The cursor and the checked map come from the adapter when the run starts;
                // resetProcId then clears the markers of any earlier run before the list is
                // redrawn.
                Cursor c = ((PedidoAdapter) listView.getAdapter()).getCursor();
                Map<String, Boolean> map = ((PedidoAdapter) listView.getAdapter()).getCheckedList();
                ((PedidoAdapter) listView.getAdapter()).resetProcId();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PedidoAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                });

                // Orders are sent one at a time in cursor order, and only those whose id is in the
                // checked map with the value true.
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    String id = c.getString(c.getColumnIndexOrThrow("_id"));

                    if (id != null && map.containsKey(id) && map.get(id)) {
                        ((PedidoAdapter) listView.getAdapter()).setProcessId(id);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((PedidoAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                        });

                        neoServiceEnviaPed(id);
                        c.moveToPosition(i);
                        ((PedidoAdapter) listView.getAdapter()).addFinishProcIds(id);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((PedidoAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                // An exception that escapes neoServiceEnviaPed ends the whole loop, so the later
                // checked orders are not sent; it is only logged.
                Log.e(TAG, ex.getMessage(), ex);
            }
            return null;
        }

        /**
         * Builds one text per order: header fields separated by "|" and ending with "^", then each
         * item as its own "|"-separated fields, with items joined by "^". For an order with two
         * items the result is header^item1^item2, with no caret after the last item; an order
         * without items ends with the header's caret.
         */
        protected void neoServiceEnviaPed(String id) {
            String values = "";

            // lê dados do pedido
            PedidoDao dao = new PedidoDao(PedidoManagerActivity.this);
            ContentValues v = dao.loadById(id);

            // data
            Date dt = null;
            try {
                // The stored date is in dd/MM/yyyy form and is rewritten as yyyy-MM-dd for the
                // service.
                dt = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(v.getAsString("dt_ped"));
            } catch (ParseException ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
            String dtPed = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dt);

            // cabeçalho
            values += v.getAsString("id_ped") + "|";
            values += v.getAsString("id_cli") + "|";
            values += dtPed + "|";
            values += v.getAsString("id_cond_pagto") + "|";
            values += v.getAsString("id_fm_pagto") + "|";
            // amounts as SincActivity sends them: "1.234,50" becomes "1234.50"
            Cursor cPed = dao.findById(id);
            cPed.moveToFirst();
            values += Utils.cursorFloatSql(cPed, "vl_sub_tot") + "|";
            values += Utils.cursorFloatSql(cPed, "vl_desc") + "|";
            values += Utils.cursorFloatSql(cPed, "vl_desc_perc") + "|";
            values += Utils.cursorFloatSql(cPed, "vl_tot") + "|";
            // The sync status is the last header field, and the caret after it separates the
            // header from the first item.
            values += v.getAsString("sit_sinc") + "^";
            cPed.close();

            // lê dados do pedido item
            SQLiteDatabase db = DbHelper.getInstance(PedidoManagerActivity.this).getDb();
            // Items are read in item-id order, so their order in the text follows id_ped_item.
            Cursor c = db.rawQuery("select * from tb_ped_item where id_ped = ? order by id_ped_item", new String[]{id});

            // itens
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                values += c.getString(c.getColumnIndexOrThrow("id_ped")) + "|";
                values += c.getString(c.getColumnIndexOrThrow("id_ped_item")) + "|";
                // The doubled pipe leaves an empty field after the item id.
                values += c.getString(c.getColumnIndexOrThrow("id_item")) + "||";
                values += Utils.cursorFloatSql(c, "vl_qtd") + "|";
                values += Utils.cursorFloatSql(c, "vl_prc_unt") + "|";
                // These two item fields are always sent as 0.00.
                values += "0.00|0.00|";
                values += Utils.cursorFloatSql(c, "vl_tot");

                // A caret is added only between items, never after the last one.
                if ((i+1) < c.getCount()) values += "^";
            }
            c.close();

            // cria a requisição ao WebService
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // The service gets three string parameters: the company identifier from the
            // configuration, the entity name "ped", and the built text.
            request.addProperty(createPi("idEmp", AppConfig.CPF_CNPJ_EMP));
            request.addProperty(createPi("entityName", "ped"));
            request.addProperty(createPi("list", String.valueOf(values))); // pedido + ^ + itens

            // instancia o envelop para chamada SOAP
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // ksoap2's dotNet flag makes the envelope serialize in the form .NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // envia dados pro servidor
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // recebe resultado da chamada
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                String result = response.toString();

                ((PedidoAdapter) listView.getAdapter()).addReturnProc(id, result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PedidoAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                });

                // A reply starting with "Pedido" counts as success, and only then is the order's
                // sit_sinc set to "E"; any other reply leaves the row unchanged.
                if (result.startsWith("Pedido")) {
                    DbHelper.getInstance(PedidoManagerActivity.this).getDb().execSQL(
                            "update tb_ped set sit_sinc = ? where id_ped = ?", new String[]{"E", id});
                }
            } catch (Exception ex) {
                // Failures of the call or of reading its reply are caught here, so the loop moves
                // on to the next checked order.
                Log.e(TAG, ex.getMessage(), ex);
                // shown on the order's row, in red, as the service's own errors are
                ((PedidoAdapter) listView.getAdapter()).addReturnProc(id, "Erro: " + ex.getMessage());
            }
        }

        /**
         * Wraps a name and value as a string-typed SOAP property.
         */
        public PropertyInfo createPi(String name, String value) {
            PropertyInfo pi = new PropertyInfo();
            pi.setName(name);
            pi.setValue(value);
            pi.setType(String.class);
            return pi;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void dummy) {
            ((PedidoAdapter) listView.getAdapter()).setProcessId("");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((PedidoAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            });
        }

    }

}
