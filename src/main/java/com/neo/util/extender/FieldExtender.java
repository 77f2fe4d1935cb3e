/*
 * Base for helpers that attach behaviour to a view. The constructor stores the view, registers the
 * helper in the activity's map when given an id, and calls apply. Subclasses override apply,
 * getValue and setValue. Because apply runs inside this constructor, subclass fields are not yet
 * set when it runs.
 */
package com.neo.util.extender;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neo.BaseActivity;

public class FieldExtender {
    protected int controlId;
    protected BaseActivity activity;
    protected View view;

    public FieldExtender(int controlId, BaseActivity activity) {
        this.controlId = controlId;
        this.activity = activity;
        // The map is keyed by control id, so a second extender for the same id replaces the first.
        activity.getFieldExtenderMap().put(controlId, this);
        this.view = activity.findViewById(controlId);
        apply();
    }

    /**
     * Leaves controlId 0 and activity null and registers nothing, so it suits views that are not
     * looked up by id.
     */
    public FieldExtender(View view) {
        this.view = view;
        apply();
    }

    public void apply() {
        if (view instanceof EditText) {
            EditText edt = (EditText) view;
            // setFilters replaces any filters already on the field, such as a length limit from
            // the layout.
            edt.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        }
    }

    public String getValue() {
        if (view instanceof EditText) {
            return ((EditText) view).getText().toString();
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Views that show no text, such as a Spinner, give "".
        return "";
    }

    public void setValue(String value) {
        if (view instanceof EditText) {
            ((EditText) view).setText(value);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(value);
        }
    }


    public int getControlId() {
        return controlId;
    }

    public void setControlId(int controlId) {
        this.controlId = controlId;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }
}
