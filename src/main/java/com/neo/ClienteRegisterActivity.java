/*
 * Client registration form. It binds each stored field name to a view through an extender,
 * reshapes the form around the chosen person type, and requires the main contact and address
 * fields. On creation it checks that both the configured first client code and the DAO's next code
 * end in this station's number. If either does not, it shows a message that finishes the screen.
 * The person-type spinner swaps the CPF/CNPJ mask and shows the company-name field only for a
 * legal entity.
 */
package com.neo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.neo.model.database.ClienteDao;
import com.neo.util.AppConfig;
import com.neo.util.Mask;
import com.neo.util.Message;
import com.neo.util.extender.DateFieldExtender;
import com.neo.util.extender.EntityFieldExtender;
import com.neo.util.extender.FieldExtender;
import com.neo.util.extender.MaskFieldExtender;
import com.neo.util.extender.SelectFieldExtender;

public class ClienteRegisterActivity extends RegisterActivity {
    /**
     * Labels and stored values are parallel arrays: the label at index i pairs with the value at
     * index i, so each pair of arrays must keep the same order and length.
     */
    private static final String[] TP_PES = {"Pessoa f\u00edsica", "Pessoa jur\u00eddica", "Produtor rural"};
    private static final String[] TP_PES_VAL = { "PF", "PJ", "PR" };
    private static final String[] CLI_SIT = {"Ativo", "Inativo", "Bloqueado"};
    private static final String[] CLI_SIT_VAL = { "[A]", "[I]", "[B]" };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int id = getDao().getNextId();
        // A code belongs to this station when its remainder by INC_EST equals ID_EST; for example,
        // with INC_EST 10 and ID_EST 3, code 23 passes and 25 fails.
        if (AppConfig.PRIM_ID_CLI % AppConfig.INC_EST != AppConfig.ID_EST) {
            Message.show(this,
                    "Primeiro c\u00f3digo inv\u00e1lido.\n" +
                            "O final do c\u00f3digo n\u00e3o corresponde a esta\u00e7\u00e3o.\n" +
                            "Esta\u00e7\u00e3o: " + AppConfig.ID_EST + "\n" +
                            "Primeiro c\u00f3digo: " + AppConfig.PRIM_ID_CLI, () -> finish());
        }
        // Both checks always run, so two messages can appear, and each one passes finish as its
        // callback.
        if (id % AppConfig.INC_EST != AppConfig.ID_EST) {
            Message.show(this,
                    "Pr\u00f3ximo c\u00f3digo inv\u00e1lido.\n" +
                            "O final do c\u00f3digo n\u00e3o corresponde a esta\u00e7\u00e3o.\n" +
                            "Esta\u00e7\u00e3o: " + AppConfig.ID_EST + "\n" +
                            "Pr\u00f3ximo c\u00f3digo: " + id, () -> finish());
        }
    }

    public ClienteRegisterActivity() {
        id_layout = R.layout.activity_cliente_register;
        setDaoClass(ClienteDao.class);
        addDefCols = true;
    }

    @Override
    public void makeMapping() {
        // Each key is a field name bound to the extender for its view; lblCod shows the client
        // code, and id_munic is chosen through the municipality manager screen.
        mapping.put("id_part", new FieldExtender(R.id.lblCod, this));
        mapping.put("nome", new FieldExtender(R.id.edtNome, this));
        mapping.put("raz_soc", new FieldExtender(R.id.edtRazSoc, this));
        mapping.put("tp_pes", new SelectFieldExtender(R.id.edtTpPes, this, TP_PES, TP_PES_VAL));
        mapping.put("cpf_cnpj", new FieldExtender(R.id.edtCpfCnpj, this));
        mapping.put("rg", new FieldExtender(R.id.edtRg, this));
        mapping.put("insc", new FieldExtender(R.id.edtInsc, this));
        mapping.put("dt_nasc", new DateFieldExtender(R.id.edtDtNasc, this));
        mapping.put("fone", new MaskFieldExtender(R.id.edtFone, this, "(##)####-#####"));
        mapping.put("cel", new MaskFieldExtender(R.id.edtCel, this, "(##)####-#####"));
        mapping.put("email", new FieldExtender(R.id.edtEmail, this));
        mapping.put("cep", new MaskFieldExtender(R.id.edtCep, this, "#####-###"));
        mapping.put("logr", new FieldExtender(R.id.edtLogr, this));
        mapping.put("num", new FieldExtender(R.id.edtNum, this));
        mapping.put("compl", new FieldExtender(R.id.edtCompl, this));
        mapping.put("bairro", new FieldExtender(R.id.edtBairro, this));
        mapping.put("id_munic", new EntityFieldExtender(R.id.edtMunic, this, MunicipioManagerActivity.class));
        mapping.put("sit", new SelectFieldExtender(R.id.edtSit, this, CLI_SIT, CLI_SIT_VAL));
    }

    @Override
    public void setUpControls() {
        Spinner combo = findViewById(R.id.edtTpPes);

        final ClienteRegisterActivity activity = this;
        combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The watcher is kept between selections so the previous mask can be removed before
            // the new one is added; otherwise both masks would act on the same field.
            private TextWatcher textWatcher = null;

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                EditText cpf = findViewById(R.id.edtCpfCnpj);
                if (textWatcher != null) {
                    cpf.removeTextChangedListener(textWatcher);
                }
                // Positions 0 and 2 (individual and rural producer) use the 11-digit CPF mask and
                // hide the company-name row; position 1 (legal entity) uses the 14-digit CNPJ mask
                // and shows that row.
                if (position == 0 || position == 2) {
                    textWatcher = Mask.insert("###.###.###-##", cpf);
                    activity.findViewById(R.id.lblRazSoc).setVisibility(View.GONE);
                    activity.findViewById(R.id.edtRazSoc).setVisibility(View.GONE);
                } else if (position == 1) {
                    textWatcher = Mask.insert("##.###.###/####-##", cpf);
                    activity.findViewById(R.id.lblRazSoc).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.edtRazSoc).setVisibility(View.VISIBLE);
                }
                cpf.addTextChangedListener(textWatcher);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        Button btnSave2 = findViewById(R.id.btnSave2);
        // A second save button in the layout calls the same actionSave.
        btnSave2.setOnClickListener(view -> activity.actionSave());
    }

    @Override
    public boolean validate() {
        // The checks short-circuit, so only the first empty field in this order is marked with an
        // error, and the fields after it are checked only once it is filled.
        return isValid(R.id.edtNome,  "O campo deve ser preenchido")
                && isValid(R.id.edtCpfCnpj,  "O campo deve ser preenchido")
                && isValid(R.id.edtFone,  "O campo deve ser preenchido")
                && isValid(R.id.edtCep,  "O campo deve ser preenchido")
                && isValid(R.id.edtLogr,  "O campo deve ser preenchido")
                && isValid(R.id.edtNum, "O campo deve ser preenchido")
                && isValid(R.id.edtBairro,  "O campo deve ser preenchido")
                && isValid(R.id.edtMunic,  "O campo deve ser preenchido");
    }
}
