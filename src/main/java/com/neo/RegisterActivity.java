/*
 * Acts as the base screen for editing one record: a subclass sets id_layout, fills mapping from
 * column names to field extenders and may override validate. onCreate reads REGISTER_MODE from the
 * launching intent and either shows the next id (insert) or loads the stored row (update). Saving
 * runs from the menu's save action through validate, viewToModel and the Dao, then closes the
 * screen with RESULT_OK. The mapping is the only link between views and columns, walked one way by
 * viewToModel and the other by modelToView.
 */
package com.neo;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.neo.model.database.Dao;
import com.neo.util.AppConfig;
import com.neo.util.Utils;
import com.neo.util.extender.FieldExtender;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

    public int id_layout = 0;
    public Map<String, FieldExtender> mapping = new HashMap<>();
    public MenuItem menuItemSave;
    public static final String REGISTER_MODE = "REGISTER_MODE";
    public static final int REGISTER_MODE_INSERT = 100;
    public static final int REGISTER_MODE_UPDATE = 200;
    public static final String REGISTER_EDIT_ID = "REGISTER_EDIT_ID";
    public static final int REGISTER_RESULT = 1000;
    public boolean addDefCols = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With id_layout left at 0, no content view or toolbar is set here.
        if (id_layout != 0) {

            setContentView(id_layout);
            setupToolBar();
        }
        // The mapping must exist before load runs below, since modelToView walks it.
        makeMapping();
        setUpControls();

        // A missing extra counts as insert; any value other than the two modes neither shows an id
        // nor loads a row.
        if (getIntent().getIntExtra(REGISTER_MODE, REGISTER_MODE_INSERT) == REGISTER_MODE_INSERT) {
            setId(getDao().getNextId());
        }
        else if (getIntent().getIntExtra(REGISTER_MODE, REGISTER_MODE_INSERT) == REGISTER_MODE_UPDATE)
        {
            String id = getIntent().getStringExtra(REGISTER_EDIT_ID);
            // The id arrives as a string and is parsed inside load, so it must be numeric.
            load(id);
        }
    }

    public void setUpControls() {
    }

    public void makeMapping() {
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu  menu) {
        getMenuInflater().inflate(R.menu.register_menu, menu);
        this.menuItemSave = menu.findItem(R.id.action_save);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_save:
                return actionSave();
        }

        return super.onOptionsItemSelected(item);
    }

    public Boolean actionSave() {

        if (validate()) {

            save();
            // Tells the launching screen that the record was saved before this one closes.
            setResult(RESULT_OK);
            this.finish();
            return true;
        }
        return false;
    }

    public String save() {
        Dao dao = getDao();
        // The intent's mode picks insert or update inside Dao.save, which on insert also assigns
        // the key.
        return dao.save(viewToModel(), getIntent().getIntExtra(REGISTER_MODE, REGISTER_MODE_INSERT));
    }

    public void setId(int id) {

        TextView lblCod = findViewById(R.id.lblCod);

        if (lblCod != null) {

            lblCod.setText(String.format("%08d", id));
        }
    }

    public void load(String id) {

        ContentValues c = getDao().loadById(id);

        modelToView(c);
        setId(Integer.parseInt(id));
    }

    public ContentValues viewToModel() {

        ContentValues v = new ContentValues();

        // Only mapped columns are written, so a column with no mapped field keeps its stored value
        // on update.
        for (String k : mapping.keySet()) {
            v.put(k, mapping.get(k).getValue());
        }

        // Creation time and establishment are stamped only on insert.
        if (getIntent().getIntExtra(REGISTER_MODE, REGISTER_MODE_INSERT) == REGISTER_MODE_INSERT) {
            v.put("dt_hr_cad", Utils.dateTimeToSql(new Date()));
            v.put("id_est_cad", AppConfig.ID_EST);
        }

        // Last-change stamps are added in both modes, but only when addDefCols is set.
        if (this.addDefCols) {
            v.put("dt_hr_ult_alt", Utils.dateTimeToSql(new Date()));
            v.put("id_est_ult_alt", AppConfig.ID_EST);
        }

        return v;
    }

    public void modelToView(ContentValues c) {

        for (String k : mapping.keySet()) {
            // A column absent from the row reaches setValue as null.
            this.mapping.get(k).setValue(c.getAsString(k));
        }
    }

    public boolean validate() {

        // The default accepts every input, so save always proceeds unless a subclass overrides
        // this.
        return true;
    }
}
