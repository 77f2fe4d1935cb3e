/*
 * Fills a Spinner with display descriptions and maps the selected position to a parallel values
 * array, so the two arrays must line up index by index.
 */
package com.neo.util.extender;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.neo.BaseActivity;

import java.util.Arrays;

public class SelectFieldExtender extends FieldExtender {
    protected String[] descriptions;
    protected String[] values;
    protected Spinner control;

    public SelectFieldExtender(int controlId, BaseActivity activity, String[] descriptions, String[] values) {
        // The base apply does nothing here because a Spinner is not an EditText.
        super(controlId, activity);
        this.descriptions = descriptions;
        this.values = values;
        this.control = activity.findViewById(controlId);
        ArrayAdapter adp = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,descriptions);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        control.setAdapter(adp);
    }

    @Override
    public void setValue(String value) {
        // Null, and any value not in the array, leave the current selection unchanged.
        if (value == null) return;
        int index = Arrays.asList(values).indexOf(value.toString());
        if (index != -1)
        {
            this.control.setSelection(index);
        }
    }

    @Override
    public String getValue() {
        return values[this.control.getSelectedItemPosition()];
    }

}
