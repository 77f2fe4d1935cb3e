/*
 * Shared base for the app's screens: it sets up the toolbar and its home and up actions, binds
 * views by id to spinners, input masks, date pickers and lookup fields, and checks required text
 * fields. A lookup field launches a manager screen for a result. That result comes back through
 * onActivityResult to the EntityFieldExtender stored under the same view id in fieldExtenderMap. A
 * Dao is built lazily from the class given to setDaoClass, so a subclass must set that class
 * before getDao is first called.
 */
package com.neo;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.neo.model.database.Dao;
import com.neo.util.Mask;
import com.neo.util.extender.EntityFieldExtender;
import com.neo.util.extender.FieldExtenderMap;
import com.neo.util.extender.IFieldExtenderMap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements IFieldExtenderMap {

    /**
     * Subclasses set this, usually from their constructors; getDao uses reflection to find a
     * constructor on it that takes a Context.
     */
    private Class<? extends Dao> daoClass = null;
    private Dao dao;
    /**
     * Maps view ids to field extenders; the get and set value helpers and the lookup result
     * routing all go through it.
     */
    protected FieldExtenderMap fieldExtenderMap = new FieldExtenderMap();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; a subclass that wants menu items must override this.
        return true;
    }

    public void setupToolBar() {
        View v = findViewById(R.id.toolbar);
        if (v != null)
            setSupportActionBar((Toolbar) v);

        ActionBar b = getSupportActionBar();
        // Any activity whose class name contains MainActivity keeps its plain toolbar; every other
        // one gets an up arrow and its own title.
        if (b != null && !getClass().getName().contains("MainActivity")) {
            b.setDisplayHomeAsUpEnabled(true);
            b.setTitle(getTitle());
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if ((id == R.id.action_home)) {
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setSpinnerValues(int id, String[] values) {
        Spinner combo = findViewById(id);
        ArrayAdapter adp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_item);
        combo.setAdapter(adp);
    }

    public void setMask(int id, String mask) {
        EditText edt = findViewById(id);
        edt.addTextChangedListener(Mask.insert(mask, edt));
    }

    public void setDateTimeField(final int id) {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        final EditText edt = findViewById(id);
        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through the
        // picker.
        edt.setInputType(InputType.TYPE_NULL);
        edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_today, 0);

        // The picker starts at the date when this method ran, not at the date when it is opened.
        final Calendar newCalendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so the value passes through
                // unchanged and is then formatted as dd/MM/yyyy.
                newDate.set(year, monthOfYear, dayOfMonth);
                edt.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        // The picker also opens on focus, so moving into the field shows it without a separate
        // tap.
        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    datePickerDialog.show();
                }
            }
        });
    }

    /**
     * Turns the field into a lookup. Clicking it or giving it focus opens managerClass in find
     * mode and passes this view id along, so the result can be routed back to this field's
     * extender.
     */
    public void setFindField(int id, Class<?> managerClass) {
        EditText edt = findViewById(id);
        edt.setInputType(InputType.TYPE_NULL);
        edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_find, 0);

        BaseActivity activity = this;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(activity, managerClass);
                i.putExtra("MANAGER_MODE", ManagerActivity.MANAGER_MODE_FIND);
                i.putExtra("MANAGER_FIND_CONTROL_ID", id);
                // The request code must match the check in onActivityResult.
                startActivityForResult(i, ManagerActivity.MANAGER_MODE_FIND);
            }
        };

        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r.run();
            }
        });

        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    r.run();
                }
            }
        });
    }

    public String getValueOfControl(int id) {
        // The id must already be registered in fieldExtenderMap; the value is read through that
        // extender, not directly from the view.
        return fieldExtenderMap.get(id).getValue();
    }

    public void setValueToControl(int id, String value) {
        fieldExtenderMap.get(id).setValue(value);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ManagerActivity.MANAGER_MODE_FIND && resultCode == RESULT_OK) {
            // The control id is read back from the manager screen's result, or 0 if it is missing,
            // and only ids present in the map are handled. The extender stored there must be an
            // EntityFieldExtender, or the cast throws.
            int controlId = data.getIntExtra("MANAGER_FIND_CONTROL_ID", 0);
            if (getFieldExtenderMap().containsKey(controlId)) {
                ((EntityFieldExtender) getFieldExtenderMap().get(controlId)).onActivityResult(data);
            }
        }
    }

    public Dao getDao() {
        try {
            if (dao == null) {
                // The Dao is created once and cached. If daoClass is unset or has no Context
                // constructor, the exception is logged and null is returned until a later call
                // succeeds.
                dao = daoClass.getDeclaredConstructor(Context.class).newInstance(this);
            }
        } catch (Exception ex) {
            Log.e("erro", "erro", ex);
        }
        return dao;
    }

    public Class<? extends Dao> getDaoClass() {
        return daoClass;
    }

    public void setDaoClass(Class<? extends Dao> daoClass) {
        this.daoClass = daoClass;
    }

    @Override
    public FieldExtenderMap getFieldExtenderMap() {
        return fieldExtenderMap;
    }

    public boolean isValid(int viewId, String message) {
        View v = findViewById(viewId);
        // Only EditText views are checked, so any other view, or an id with no view, counts as
        // valid. An empty field is given the message as its error and makes the method return
        // false.
        if (v instanceof EditText) {
            if (((EditText) v).getText().toString().isEmpty()) {
                ((EditText) v).setError(message);
                return false;
            }
        }
        return true;
    }
}
