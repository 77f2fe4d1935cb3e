/*
 * Runs a two-way sync between the local database and a SOAP web service from a single screen. A
 * button starts an AsyncTask that logs in. Depending on two checkboxes, it then sends changed
 * clients and orders, pulls paged lists of companies, stations, station settings, payment forms
 * and conditions, items, municipalities and clients into their DAOs, or both. Every call builds
 * the same kind of envelope, and each reply lands in the static neoServiceReturn, which per-entity
 * callbacks parse as '^'-separated rows of '|'-separated fields. Status and log lines reach the
 * views through publishProgress, and saved last-send and last-receive dates bound what each run
 * exchanges.
 */
package com.neo;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neo.model.database.ClienteDao;
import com.neo.model.database.CondicaoPagamentoDao;
import com.neo.model.database.DbHelper;
import com.neo.model.database.EmpDao;
import com.neo.model.database.EstCnfDao;
import com.neo.model.database.EstDao;
import com.neo.model.database.FormaPagamentoDao;
import com.neo.model.database.ItemDao;
import com.neo.model.database.MunicipioDao;
import com.neo.model.database.PedidoDao;
import com.neo.util.AppConfig;
import com.neo.util.Message;
import com.neo.util.Utils;

import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The login, getAll and insert methods report through task, so they can only run after
 * btnSinc_onClick has created it; they are called from the task's background thread.
 */
public class SincActivity extends BaseActivity {

    protected CheckBox chkEnv;
    protected CheckBox chkRec;
    protected TextView lblMsg;
    protected TextView lblSincMsg;
    protected ProgressBar progressBar;
    protected Button btnSinc;
    /**
     * Task of the current run; it carries status and log lines from the sync methods to the views.
     */
    protected AsyncCallWS task;
    protected ItemDao itemDao;
    protected ClienteDao clienteDao;
    protected MunicipioDao municipioDao;
    protected CondicaoPagamentoDao condicaoPagamentoDao;
    protected FormaPagamentoDao formaPagamentoDao;
    protected PedidoDao pedidoDao;
    protected EmpDao empDao;
    protected EstDao estDao;
    protected EstCnfDao estCnfDao;
    protected String msg;
    /**
     * qtdReg counts every row split from the page being parsed, empty ones included, while regAt
     * counts only rows actually stored; together they drive the progress bar and the per-page
     * "atualizados" message.
     */
    protected int qtdReg;
    protected int regAt;

    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "http://sync.example/neoservice201/service/NeoService.asmx?wsdl";
    private final String GET_ALL_METHOD_NAME = "getAll";
    private final String INSERT_METHOD_NAME = "insert";
    private final String LOGIN_METHOD_NAME = "login";
    /**
     * Reply of the most recent service call, shared by all methods: each callback reads it right
     * after the call that filled it, and the login and paging loops stop once it is set to "".
     */
    private static String neoServiceReturn;
    /**
     * Loaded in onCreate; dtUltRec is sent with every getAll request, and dtUltEnv is passed into
     * the filters of insertCliente and insertPedido.
     */
    public Date dtUltEnv;
    public Date dtUltRec;
    public SharedPreferences prefs;
    protected String TAG = "NeoDroid";
    /**
     * Page size and start of the next page for neoServiceGetAll; callbacks only read offset for
     * their status text.
     */
    protected int limit;
    protected int offset;
    /**
     * Cleared at the start of each run and set by any failed getAll or insert call, including a
     * parse error inside a callback; doInBackground returns its negation.
     */
    protected boolean erroSinc;

    /**
     * limit and offset are set again at the start of every paging run, so these starting values
     * only matter before the first one.
     */
    public SincActivity() {
        msg = "";
        qtdReg = 0;
        regAt = 0;
        limit = 100;
        offset = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sinc);
        setTitle("Sincronizar");
        setupToolBar();
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        lblSincMsg = findViewById(R.id.lblSincMsg);
        lblMsg = findViewById(R.id.lblMsg);
        btnSinc = findViewById(R.id.btnSinc);
        lblMsg.setMovementMethod(new ScrollingMovementMethod());
        DbHelper.getInstance(this).getDb();

        itemDao = new ItemDao(this);
        clienteDao = new ClienteDao(this);
        municipioDao = new MunicipioDao(this);
        condicaoPagamentoDao = new CondicaoPagamentoDao(this);
        formaPagamentoDao = new FormaPagamentoDao(this);
        pedidoDao = new PedidoDao(this);
        empDao = new EmpDao(this);
        estDao = new EstDao(this);
        estCnfDao = new EstCnfDao(this);

        chkRec = findViewById(R.id.chkRec);
        chkEnv = findViewById(R.id.chkEnv);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // With no saved date, 01/01/2000 is used, so a first run sends and asks for everything
        // changed since then.
        dtUltEnv = Utils.strToDate(prefs.getString("prefDtUltEnv", "01/01/2000"));
        dtUltRec = Utils.strToDate(prefs.getString("prefDtUltRec", "01/01/2000"));

        // The checkbox labels show the saved dates, so the user can see what the next run will
        // cover.
        chkEnv.setText("Enviar (Ultimo envio " + Utils.dateToStr(dtUltEnv) + ")");
        chkRec.setText("Receber (Ultimo recebimento " + Utils.dateToStr(dtUltRec) + ")");

        // When the screen is opened with an ENVIAR extra, receiving starts unchecked, so a run
        // only sends unless the user checks it again.
        if (getIntent().hasExtra("ENVIAR"))
            chkRec.setChecked(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * A new task is built on each click because an AsyncTask instance can execute only once;
     * onPreExecute makes the button unclickable so that a second run cannot start while one is
     * going.
     */
    public void btnSinc_onClick(View view) {
        progressBar.setIndeterminate(true);
        lblMsg.setText("");
        task = new AsyncCallWS();
        task.execute();
    }

    /**
     * Sends company id, station id and password, and returns true only when the reply text equals
     * this station's id. An exception, or a reply that is neither primitive nor object, sets the
     * shared reply to "" and leaves the loop with false. Whatever reply was received stays in
     * neoServiceReturn, so the caller can log it.
     */
    public boolean neoServiceLogin() {
        neoServiceReturn = "";

        do {
            task.setStat("Efetuando login");

            SoapObject request = new SoapObject(NAMESPACE, LOGIN_METHOD_NAME);
            request.addProperty(createPi("idEmp", AppConfig.CPF_CNPJ_EMP));
            request.addProperty(createPi("idEst", String.valueOf(AppConfig.ID_EST)));
            request.addProperty(createPi("senha", AppConfig.SENHA));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 shape the envelope the way ASP.NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.debug = true;
                // The SOAPAction header is the namespace followed by the method name.
                androidHttpTransport.call(NAMESPACE + LOGIN_METHOD_NAME, envelope);
                SoapPrimitive response;
                if (envelope.getResponse() instanceof SoapPrimitive) {
                    response = (SoapPrimitive) envelope.getResponse();
                    neoServiceReturn = response.toString();
                    task.setStat("Retorno Login: " + neoServiceReturn);
                    if (neoServiceReturn != "")
                        return neoServiceReturn.equals(String.valueOf(AppConfig.ID_EST));
                }
                else if (envelope.getResponse() instanceof SoapObject) {
                    SoapObject result = (SoapObject)envelope.getResponse();
                    neoServiceReturn = result.toString();
                    return neoServiceReturn.equals(String.valueOf(AppConfig.ID_EST));
                }
                else
                    neoServiceReturn = "";
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                neoServiceReturn = "";
            }
        }
        while (neoServiceReturn != "");

        return false;
    }

    /**
     * Pages through one entity: each request asks for limit rows starting at offset and changed
     * since dtUltRec, and each nonempty text reply goes to doGet before the next page is
     * requested. Offset advances before doGet runs, so with limit 100 the first page is announced
     * as "Buscando produtos 100" and parsed as "Processando produtos 100", and the second page as
     * 200. Paging ends on an empty page, a non-text reply or an exception; only the exception
     * marks the run as failed.
     */
    public void neoServiceGetAll(String entityName, String descr, Runnable doGet) {
        neoServiceReturn = "";
        // Reset for each entity so every list starts at its first page.
        limit = 100;
        offset = 0;

        do {
            task.setStat("Buscando " + descr + " " + String.valueOf(offset + limit));

            SoapObject request = new SoapObject(NAMESPACE, GET_ALL_METHOD_NAME);
            request.addProperty(createPi("idEmp", AppConfig.CPF_CNPJ_EMP));
            request.addProperty(createPi("entityName", entityName));
            request.addProperty(createPi("limit", String.valueOf(limit)));
            request.addProperty(createPi("offset", String.valueOf(offset)));
            request.addProperty(createPi("idEst", String.valueOf(AppConfig.ID_EST)));
            // Only rows changed since the last successful receive are requested.
            request.addProperty(createPi("dtUltAlt", Utils.dateTimeToSql(dtUltRec)));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.call(NAMESPACE + GET_ALL_METHOD_NAME, envelope);
                SoapPrimitive response;
                if (envelope.getResponse() instanceof SoapPrimitive) {
                    response = (SoapPrimitive) envelope.getResponse();
                    neoServiceReturn = response.toString();
                    if (!"".equals(neoServiceReturn)) {
                        offset += limit;
                        // doGet runs inside the try, so a row with too few fields throws inside
                        // the callback, ends paging and fails the run just like a network error.
                        if (doGet != null)
                            doGet.run();
                    }
                }
                else {
                    // A reply that is not text is not parsed; clearing the shared reply ends the
                    // loop after this page.
                    offset += limit;
                    neoServiceReturn = "";
                }
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                neoServiceReturn = "";
                erroSinc = true;
            }
        }
        // pages are requested until the service returns an empty page or fails
        while (!"".equals(neoServiceReturn));
    }

    /**
     * Sends one prebuilt list in a single insert call. A nonempty text reply is logged and then
     * passed to doGet. An object reply has its properties and attributes joined with " - " and
     * logged. Any other reply is logged with its class name. Only an exception marks the run as
     * failed.
     */
    public void neoServiceInsert(String entityName, String descr, String list, Runnable doGet) {
        task.setStat("Enviando " + descr);

        SoapObject request = new SoapObject(NAMESPACE, INSERT_METHOD_NAME);
        request.addProperty(createPi("idEmp", AppConfig.CPF_CNPJ_EMP));
        request.addProperty(createPi("entityName", entityName));
        request.addProperty(createPi("list", list));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            androidHttpTransport.call(NAMESPACE + INSERT_METHOD_NAME, envelope);
            SoapPrimitive response;
            if (envelope.getResponse() instanceof SoapPrimitive) {
                response = (SoapPrimitive) envelope.getResponse();
                neoServiceReturn = response.toString();
                if (neoServiceReturn != "") {
                    task.addMsg(neoServiceReturn);
                    if (doGet != null)
                        doGet.run();
                }
            }
            else if (envelope.getResponse() instanceof SoapObject) {
                String props = "";
                SoapObject so = (SoapObject)envelope.getResponse();
                // Each property and attribute value is followed by " - ", so two properties give
                // "a - b - ".
                for (int i = 0; i < so.getPropertyCount(); i++)
                    props += so.getProperty(i) + " - ";
                for (int i = 0; i < so.getAttributeCount(); i++)
                    props += so.getAttribute(i) + " - ";
                task.addMsg("Retorno: \n" +
                        envelope.getResponse() + "\n" +
                        props + "\n" +
                        envelope.getResponse().getClass().getName() + "\n");
            }
            else {
                task.addMsg("Retorno: \n" +
                        envelope.getResponse() + "\n" +
                        envelope.getResponse().getClass().getName() + "\n");
                neoServiceReturn = "";
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            neoServiceReturn = "";
            erroSinc = true;
        }
    }

    /**
     * Stores item rows by field position: id, description, unit, sale price, barcode, reference,
     * manufacturer code and status, each handed to itemDao.sinc keyed by the first field.
     */
    public void getAllItem() {
        neoServiceGetAll("item", "produtos", new Runnable() {
            @Override
            public void run() {
                // An empty row, for example between "^^", is skipped below but still counts toward
                // qtdReg.
                String[] list = neoServiceReturn.split("\\^");

                qtdReg = list.length;
                regAt = 0;
                for (String row : list) {
                    if (row.length() > 0) {
                        // offset already points past this page here, so the status names the end
                        // of the page being parsed.
                        task.setStat("Processando produtos " + String.valueOf(offset), qtdReg, regAt);
                        regAt++;
                        // The -1 limit keeps trailing empty fields: "7|Caneta|UN|1,50|||" gives 7
                        // fields instead of 4, so positions stay fixed when the last columns are
                        // blank.
                        String[] item = row.split("\\|", -1);
                        ContentValues c = new ContentValues();
                        c.put("id_item", item[0]);
                        c.put("descr", item[1]);
                        c.put("id_und_med", item[2]);
                        // The price arrives with a decimal comma; "12,50" becomes "12.50" and is
                        // stored as the double 12.5.
                        c.put("vl_prc_vnd", Double.valueOf(item[3].replace(',', '.')));
                        c.put("cd_bar", item[4]);
                        c.put("cd_ref", item[5]);
                        c.put("cd_fabr", item[6]);
                        c.put("sit", item[7]);
                        itemDao.sinc(item[0], c);
                    }
                }
                // Reported once per page, so a list of 250 items logs 100, 100 and 50.
                task.addMsg(regAt + " produtos atualizados");
            }
        });
    }

    /**
     * Stores client rows by position, 21 fields from id to payment form, each handed to
     * clienteDao.sinc keyed by the first field.
     */
    public void getAllPart() {
        neoServiceGetAll("part", "clientes", new Runnable() {
            @Override
            public void run() {
                String[] list = neoServiceReturn.split("\\^");

                qtdReg = list.length;
                regAt = 0;
                for (String row : list) {
                    if (row.length() > 0) {
                        task.setStat("Processando clientes " + String.valueOf(offset), qtdReg, regAt);
                        regAt++;
                        String[] item = row.split("\\|", -1);
                        ContentValues c = new ContentValues();
                        c.put("id_part", item[0]);
                        c.put("nome", item[1]);
                        c.put("raz_soc", item[2]);
                        c.put("tp_pes", item[3]);
                        c.put("cpf_cnpj", item[4]);
                        c.put("rg", item[5]);
                        c.put("insc", item[6]);
                        c.put("dt_nasc", item[7]);
                        c.put("fone", item[8]);
                        c.put("cel", item[9]);
                        c.put("email", item[10]);
                        c.put("cep", item[11]);
                        c.put("logr", item[12]);
                        c.put("num", item[13]);
                        c.put("compl", item[14]);
                        c.put("bairro", item[15]);
                        c.put("id_munic", item[16]);
                        c.put("id_rota", item[17]);
                        c.put("sit", item[18]);
                        c.put("cond_pagto", item[19]);
                        c.put("fm_pagto", item[20]);
                        clienteDao.sinc(item[0], c);
                    }
                }
                task.addMsg(regAt + " clientes atualizados");
            }
        });
    }

    /**
     * Stores municipality rows of id, description and state, keyed by the first field.
     */
    public void getAllMunic() {
        neoServiceGetAll("munic", "município", new Runnable() {
            @Override
            public void run() {
                String[] list = neoServiceReturn.split("\\^");

                qtdReg = list.length;
                regAt = 0;
                for (String row : list) {
                    if (row.length() > 0) {
                        task.setStat("Processando município " + String.valueOf(offset), qtdReg, regAt);
                        regAt++;
                        String[] item = row.split("\\|", -1);
                        ContentValues c = new ContentValues();
                        c.put("id_munic", item[0]);
                        c.put("descr", item[1]);
                        c.put("id_uf", item[2]);
                        municipioDao.sinc(item[0], c);
                    }
                }
                task.addMsg(regAt + " municípios atualizados");
            }
        });
    }

    /**
     * Stores payment form rows of id and description, keyed by the first field.
     */
    public void getAllFmPagto() {
        neoServiceGetAll("fm_pagto", "forma de pagamento", new Runnable() {
            @Override
            public void run() {
                String[] list = neoServiceReturn.split("\\^");

                qtdReg = list.length;
                regAt = 0;
                for (String row : list) {
                    if (row.length() > 0) {
                        task.setStat("Processando forma de pagamento " + String.valueOf(offset), qtdReg, regAt);
                        regAt++;
                        String[] item = row.split("\\|", -1);
                        ContentValues c = new ContentValues();
                        c.put("id_fm_pagto", item[0]);
                        c.put("descr", item[1]);
                        formaPagamentoDao.sinc(item[0], c);
                    }
                }
                task.addMsg(regAt + " forma de pagamento atualizados");
            }
        });
    }

    /**
     * Stores payment condition rows of id, description and two values put under vl_desc and
     * vl_acr, keyed by the first field.
     */
    public void getAllCondPagto() {
        neoServiceGetAll("cond_pagto", "condição de pagamento", new Runnable() {
            @Override
            public void run() {
                String[] list = neoServiceReturn.split("\\^");

                qtdReg = list.length;
                regAt = 0;
                for (String row : list) {
                    if (row.length() > 0) {
                        task.setStat("Processando condição de pagamento " + String.valueOf(offset), qtdReg, regAt);
                        regAt++;
                        String[] item = row.split("\\|", -1);
                        ContentValues c = new ContentValues();
                        c.put("id_cond_pagto", item[0]);
                        c.put("descr", item[1]);
                        c.put("vl_desc", item[2]);
                        c.put("vl_acr", item[3]);
                        condicaoPagamentoDao.sinc(item[0], c);
                    }
                }
                task.addMsg(regAt + " condição de pagamento atualizados");
            }
        });
    }

    /**
     * Stores company rows of id and name, keyed by the first field.
     */
    public void getAllEmp() {
        neoServiceGetAll("emp", "empresa", new Runnable() {
            @Override
            public void run() {
                String[] list = neoServiceReturn.split("\\^");

                qtdReg = list.length;
                regAt = 0;
                for (String row : list) {
                    if (row.length() > 0) {
                        task.setStat("Processando empresa " + String.valueOf(offset), qtdReg, regAt);
                        regAt++;
                        String[] item = row.split("\\|", -1);
                        ContentValues c = new ContentValues();
                        c.put("id_emp", item[0]);
                        c.put("nome", item[1]);
                        empDao.sinc(item[0], c);
                    }
                }
                task.addMsg(regAt + " empresa atualizada");
            }
        });
    }

    /**
     * Station rows carry the station id in the second field; the first field is not stored, and
     * the row is keyed by that station id.
     */
    public void getAllEst() {
        neoServiceGetAll("est", "estação", new Runnable() {
            @Override
            public void run() {
                String[] list = neoServiceReturn.split("\\^");

                qtdReg = list.length;
                regAt = 0;
                for (String row : list) {
                    if (row.length() > 0) {
                        task.setStat("Processando estação " + String.valueOf(offset), qtdReg, regAt);
                        regAt++;
                        String[] item = row.split("\\|", -1);
                        ContentValues c = new ContentValues();
                        c.put("id_est", item[1]);
                        c.put("descr", item[2]);
                        c.put("seq_inc", item[3]);
                        estDao.sinc(item[1], c);
                    }
                }
                task.addMsg(regAt + " estação atualizados");
            }
        });
    }

    /**
     * Settings rows hold the station id, setting id and value in fields two to four; the first
     * field is not stored, and estCnfDao.sinc is keyed by the setting id.
     */
    public void getAllEstCnf() {
        neoServiceGetAll("est_cnf", "estação - configurações", new Runnable() {
            @Override
            public void run() {
                String[] list = neoServiceReturn.split("\\^");

                qtdReg = list.length;
                regAt = 0;
                for (String row : list) {
                    if (row.length() > 0) {
                        task.setStat("Processando estação - configurações " + String.valueOf(offset), qtdReg, regAt);
                        regAt++;
                        String[] item = row.split("\\|", -1);
                        ContentValues c = new ContentValues();
                        c.put("id_est", item[1]);
                        c.put("id_cnf", item[2]);
                        c.put("val", item[3]);
                        estCnfDao.sinc(item[2], c);
                    }
                }
                task.addMsg(regAt + " estação - configurações atualizados");
            }
        });
    }

    /**
     * Selects clients through clienteDao.getList with a filter on last-change time and
     * last-changing station, and sends all of them in one list. Each client becomes 22
     * '|'-separated fields. Document, phone, cell and postal code pass through Utils.onlyNumber,
     * and a missing municipality or route goes out as "0". With no match, only a log line is
     * written.
     */
    public void insertCliente() {
        Cursor c = clienteDao.getList(" and tb_part.dt_hr_ult_alt >= ?  and tb_part.id_est_ult_alt = ? ", new String[] {"%", Utils.dateTimeToSql(dtUltEnv), String.valueOf(AppConfig.ID_EST)});
        if (c.getCount() > 0) {
            String values = "";
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                values += Utils.cursorValue(c, "id_part") + "|" +
                        Utils.cursorValue(c, "nome") + "|" +
                        Utils.cursorValue(c, "raz_soc") + "|" +
                        Utils.cursorValue(c, "tp_pes") + "|" +
                        Utils.onlyNumber(Utils.cursorValue(c, "cpf_cnpj")) + "|" +
                        Utils.cursorValue(c, "rg") + "|" +
                        Utils.cursorValue(c, "insc") + "|" +
                        Utils.cursorDateSql(c, "dt_nasc") + "|" +
                        Utils.onlyNumber(Utils.cursorValue(c, "fone")) + "|" +
                        Utils.onlyNumber(Utils.cursorValue(c, "cel")) + "|" +
                        Utils.cursorValue(c, "email") + "|" +
                        Utils.onlyNumber(Utils.cursorValue(c, "cep")) + "|" +
                        Utils.cursorValue(c, "logr") + "|" +
                        Utils.cursorValue(c, "num") + "|" +
                        Utils.cursorValue(c, "compl") + "|" +
                        Utils.cursorValue(c, "bairro") + "|" +
                        Utils.cursorValue(c, "id_munic", "0") + "|" +
                        Utils.cursorValue(c, "id_rota", "0") + "|" +
                        Utils.cursorValue(c, "sit") + "|" +
                        Utils.cursorValue(c, "id_est_ult_alt") + "|" +
                        Utils.cursorValue(c, "dt_hr_cad") + "|" +
                        Utils.cursorValue(c, "id_est_cad");
                // The separator goes only between rows, so two clients give "row1^row2" with
                // nothing after the last one.
                if (i + 1 < c.getCount())
                    values += "^";
            }
            neoServiceInsert("part", "clientes", values, null);
        }
        else
            task.addMsg("Nenhum cliente enviado");
        c.close();
    }

    /**
     * Selects orders by change time, changing station and sit_sinc "E", and sends each order in
     * its own insert call. The list is a 13-field header row ending in '^', followed by one
     * 9-field row per item in id_ped_item order, each ending in '|' and joined by '^'. An order 5
     * with two items gives "5|...^5|1|...|^5|2|...|".
     */
    public void insertPedido() {
        Cursor c = pedidoDao.getList(
                " and tb_ped.dt_hr_ult_alt >= ?  " +
                " and tb_ped.id_est_ult_alt = ?  " +
                " and tb_ped.sit_sinc = ? ",
                new String[] {"%", Utils.dateTimeToSql(dtUltEnv), String.valueOf(AppConfig.ID_EST), "E"});
        if (c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                String values = "";
                String idPed = Utils.cursorValue(c, "id_ped");
                values += idPed + "|" +
                        Utils.cursorValue(c, "id_cli") + "|" +
                        Utils.cursorDateSql(c, "dt_ped") + "|" +
                        Utils.cursorValue(c, "id_cond_pagto") + "|" +
                        Utils.cursorValue(c, "id_fm_pagto") + "|" +
                        Utils.cursorFloatSql(c, "vl_sub_tot") + "|" +
                        Utils.cursorFloatSql(c, "vl_desc") + "|" +
                        Utils.cursorFloatSql(c, "vl_desc_perc") + "|" +
                        Utils.cursorFloatSql(c, "vl_tot") + "|" +
                        Utils.cursorValue(c, "sit_sinc") + "|" +
                        Utils.cursorValue(c, "id_est_ult_alt") + "|" +
                        Utils.cursorValue(c, "dt_hr_cad") + "|" +
                        Utils.cursorValue(c, "id_est_cad") + "^";
                // Items are read directly from tb_ped_item for the current order.
                Cursor cItem = DbHelper.getInstance(this).getDb().rawQuery("select * from tb_ped_item where id_ped = ? order by id_ped_item", new String[] {idPed});
                for (int ii = 0; ii < cItem.getCount(); ii++) {
                    cItem.moveToPosition(ii);
                    values += idPed + "|" +
                            Utils.cursorValue(cItem, "id_ped_item") + "|" +
                            Utils.cursorValue(cItem, "id_item") + "|" +
                            Utils.cursorValue(cItem, "id_und_med") + "|" +
                            Utils.cursorFloatSql(cItem, "vl_qtd") + "|" +
                            Utils.cursorFloatSql(cItem, "vl_prc_unt") + "|" +
                            "0.00|" +
                            "0.00|" +
                            Utils.cursorFloatSql(cItem, "vl_tot") + "|";
                    if (ii + 1 < cItem.getCount())
                        values += "^";
                }
                cItem.close();
                // idPed is a new variable on each pass, so each callback marks only its own order.
                final SincActivity activity = this;
                neoServiceInsert("ped", "pedido", values, () -> {
                    // The callback only runs on a nonempty text reply; only a reply starting with
                    // "Pedido" sets the order's sit_sinc to "T", and any other reply leaves the
                    // order as it was.
                    if (neoServiceReturn.startsWith("Pedido"))
                        DbHelper.getInstance(activity).getDb().execSQL("update tb_ped set sit_sinc = ? where id_ped = ?", new String[]{"T", idPed});
                });
            }
        }
        else
            task.addMsg("Nenhum pedido enviado");
        // Closed only after all orders have been sent, because the loop moves through this cursor.
        c.close();
    }

    /**
     * Every parameter is typed as a string, numbers included, which is why callers pass
     * String.valueOf.
     */
    public PropertyInfo createPi(String name, String value) {
        PropertyInfo pi = new PropertyInfo();
        pi.setName(name);
        pi.setValue(value);
        pi.setType(String.class);
        return pi;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent();
            setResult(RESULT_OK, i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    /**
     * Runs the sync methods off the UI thread. setStat and addMsg let them post text through
     * publishProgress, and onProgressUpdate tells the two apart by the number of values.
     */
    private class AsyncCallWS extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            erroSinc = false;
            // If login fails, nothing is sent or received, and the reply is written to the log.
            if (!neoServiceLogin()) {
                addMsg("Erro ao efetuar login " + neoServiceReturn);
                return false;
            }
            else {
                // Within one run, sending always comes before receiving.
                if (chkEnv.isChecked()) {
                    insertCliente();
                    insertPedido();
                }

                if (chkRec.isChecked()) {
                    // Lists are fetched in this fixed order, and each one is fully paged before
                    // the next begins.
                    getAllEmp();
                    getAllEst();
                    getAllEstCnf();
                    getAllFmPagto();
                    getAllCondPagto();
                    getAllItem();
                    getAllMunic();
                    getAllPart();
                    // Runs after every list has been stored, so it sees the station settings
                    // received in this run.
                    AppConfig.updateEstCnf(estDao.getContext());
                }
            }

            // A page or list the service failed to take or give fails the whole sync.
            return !erroSinc;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The final status is shown with zero counts, which leaves the bar indeterminate; the
            // bar itself is hidden.
            progressBar.setVisibility(View.GONE);
            if (!result)
                internalSetStat( "Não foi possivel efetuar a sincronia", 0, 0);
            else
                internalSetStat( "Sincronia concluída", 0, 0);

            btnSinc.setClickable(true);
            btnSinc.setAlpha(1.0f);

            // The dates move only after a sync that went through, so a failed one is repeated.
            SharedPreferences.Editor editor = prefs.edit();
            // Each date is saved only for the direction that was checked, so a receive-only run
            // leaves the last-send date unchanged.
            if (result && chkEnv.isChecked())
                editor.putString("prefDtUltEnv", Utils.dateToStr(new Date()));
            if (result && chkRec.isChecked())
                editor.putString("prefDtUltRec", Utils.dateToStr(new Date()));
            editor.apply();

            if (!result)
                Message.show(SincActivity.this, "Não foi possivel efetuar a sincronia");
            else
                Message.show(SincActivity.this, "Sincronia concluída");
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            btnSinc.setClickable(false);
            btnSinc.setAlpha(0.5f);
        }

        public void setStat(String msg) {
            // A maximum of 0 makes internalSetStat show the text alone with an indeterminate bar.
            setStat(msg, 0, 0);
        }

        public void setStat(String msg, int max, int prog) {
            publishProgress(msg, String.valueOf(max), String.valueOf(prog));
        }

        public void addMsg(String msg) {
            // A single published value is appended to the log view rather than the status line.
            publishProgress(msg);
        }

        /**
         * setStat("Processando produtos 100", 100, 5) shows "Processando produtos 100 5/100" and
         * sets the bar to 5 of 100; a maximum of 0 shows the text alone and turns the bar
         * indeterminate.
         */
        private void internalSetStat(String msg, int max, int prog) {
            if (max > 0) {
                lblSincMsg.setText(msg + " " + String.valueOf(prog) + "/" + String.valueOf(max));
                lblSincMsg.invalidate();
                progressBar.setIndeterminate(false);
                progressBar.setMax(max);
                progressBar.setProgress(prog);
                progressBar.invalidate();
            }
            else {
                lblSincMsg.setText(msg);
                lblSincMsg.invalidate();
                progressBar.setIndeterminate(true);
                progressBar.invalidate();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Three values come from setStat, and Integer.valueOf reverses its String.valueOf; one
            // value comes from addMsg and is added to the scrollable log as a new line.
            if (values.length == 3) {
                internalSetStat(values[0], Integer.valueOf(values[1]), Integer.valueOf(values[2]));
            }
            else if (values.length == 1) {
                lblMsg.append(values[0] + "\n");
            }
        }
    }
}
