/*
 * Makes an EditText pick a database entity through a manager activity: the field shows the
 * entity's description while getValue returns its id. A tap, or focus while no entity is chosen,
 * starts the manager class in find mode for a result. The chosen id and description come back
 * through onActivityResult; alternatively, setValue looks an entity up by key through the
 * manager's DAO. onSetValue runs after either path.
 */
package com.neo.util.extender;

import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.neo.BaseActivity;
import com.neo.ManagerActivity;
import com.neo.R;

public class EntityFieldExtender extends FieldExtender {
    protected Class<?> managerClass;
    /**
     * Null until a value is set; setValue(null) turns it into "".
     */
    protected String valueId = null;
    protected String valueDescr = "";
    protected Runnable onSetValue;
    /**
     * Read each time the finder is launched, so changes made after apply still take effect.
     */
    public String customFilter = "";

    public EntityFieldExtender(int controlId, BaseActivity activity, Class<?> managerClass, Runnable onSetValue) {
        super(controlId, activity);
        this.managerClass = managerClass;
        this.onSetValue = onSetValue;
    }
    public EntityFieldExtender(int controlId, BaseActivity activity, Class<?> managerClass) {
        this(controlId, activity, managerClass,null);
    }

    /**
     * Returns the id, not the displayed description.
     */
    @Override
    public String getValue() {
        return valueId;
    }

    @Override
    public void setValue(String value) {
        if (value == null) {
            this.valueId = "";
            this.valueDescr = "";
            EditText edt = activity.findViewById(controlId);
            edt.setText("");
        } else {
            try {
                // managerClass must be a ManagerActivity with a public no-argument constructor,
                // since an instance is created here only to reach its DAO. Failures, including a
                // missing "_id" or "_description" column, are logged and leave the field
                // unchanged.
                ManagerActivity manager = (ManagerActivity)managerClass.newInstance();
                Cursor c = manager.getDao().getList(" and " + manager.getDao().getPkFieldName() + " = ?", new String[]{"%", value});
                // If no row matches, the previous id and description stay, yet onSetValue still
                // runs.
                if (c.moveToFirst()) {
                    this.valueId = c.getString(c.getColumnIndexOrThrow("_id"));
                    this.valueDescr = c.getString(c.getColumnIndexOrThrow("_description"));
                    EditText edt = activity.findViewById(controlId);
                    edt.setText(this.valueDescr);
                }
                c.close();
                if (onSetValue != null)
                    onSetValue.run();
            } catch (Exception ex) {
                Log.e("erro", "erro", ex);
            }
        }
    }

    /**
     * Runs from the base constructor before managerClass is assigned. The Runnable reads
     * managerClass and customFilter from this object only when it runs, and by then both are set.
     */
    @Override
    public void apply() {
        super.apply();
        final EditText edt = activity.findViewById(controlId);
        edt.setInputType(InputType.TYPE_NULL);
        edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_find_light, 0);
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(activity, managerClass);
                i.putExtra("MANAGER_MODE", ManagerActivity.MANAGER_MODE_FIND);
                // This is the key under which the base constructor registered this extender in the
                // activity's map.
                i.putExtra("MANAGER_FIND_CONTROL_ID", controlId);
                i.putExtra("MANAGER_CUSTOM_FILTER", customFilter);
                activity.startActivityForResult(i, ManagerActivity.MANAGER_MODE_FIND);
            }
        };
        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
        // Focus opens the finder only while no entity is chosen, so moving into a filled field
        // does not reopen it.
        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (getValue() == "" || getValue() == null)
                        r.run();
                }
            }
        });

    }

    /**
     * Copies the id and description from the finder's result Intent into the field; extras that
     * are absent leave both null.
     */
    public void onActivityResult(Intent data) {
        this.valueId = data.getStringExtra("MANAGER_FIND_ID");
        this.valueDescr = data.getStringExtra("MANAGER_FIND_DESCR");
        EditText edt = activity.findViewById(controlId);
        edt.setText(valueDescr);
        if (onSetValue != null)
            onSetValue.run();
    }
}
