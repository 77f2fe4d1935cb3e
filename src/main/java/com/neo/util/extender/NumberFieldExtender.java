/*
 * Turns an EditText into a numeric field that shows a grouped, fixed-decimal number when idle and
 * plain digits while focused. The focus listener set in apply strips formatting on enter and
 * reformats on exit through getDoubleValue. The format is built from decimalPlace.
 */
package com.neo.util.extender;

import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.neo.BaseActivity;
import com.neo.util.Utils;

import java.text.DecimalFormatSymbols;

public class NumberFieldExtender extends FieldExtender {
    /**
     * Number of decimals shown; it is set after the base constructor has run apply, which does not
     * read it.
     */
    protected int decimalPlace;

    public NumberFieldExtender(int controlId, BaseActivity activity, int decimalPlace) {
        super(controlId, activity);
        this.decimalPlace = decimalPlace;
        EditText edt = (EditText) this.view;
        // Only this constructor sets an initial 0; the view constructor keeps whatever text the
        // view already has.
        edt.setText(String.format(getStringFormater(), 0.0));
    }

    public NumberFieldExtender(View view, int decimalPlace) {
        super(view);
        this.decimalPlace = decimalPlace;
    }

    @Override
    public void apply() {
        super.apply();
        EditText edt = (EditText) this.view;
        edt.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edt.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        edt.setGravity(Gravity.RIGHT);
        edt.setSelectAllOnFocus(true);
        edt.setSingleLine(true);
        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    onEnter(view);
                } else {
                    onExit(view);
                }
            }
        });
    }

    /**
     * Removes grouping for editing, so "1.234,50" becomes "1234,50" in a comma-decimal locale.
     */
    public void onEnter(View v) {
        EditText edt = (EditText) v;
        edt.setText(Utils.onlyFloatNumber(edt.getText().toString()));
        edt.selectAll();
    }

    /**
     * Example: decimalPlace 2 gives "%,.2f", which in a comma-decimal locale prints 1234.5 as
     * "1.234,50".
     */
    public String getStringFormater() {
        return "%,." + String.valueOf(this.decimalPlace) + "f";
    }

    public void onExit(View v) {
        EditText edt = (EditText) v;
        try {
            // Text that still fails to parse, such as one with two decimal separators, is shown as
            // zero instead.
            edt.setText(String.format(getStringFormater(), getDoubleValue()));
        } catch (Exception e) {
            edt.setText(String.format(getStringFormater(), 0.0));
        }
    }

    public void setValue(Double value) {
        try {
            String str = String.format(getStringFormater(), value);
            super.setValue(str);
        } catch (Exception ex) {
            Log.e("erro", "erro", ex);
        }
    }

    /**
     * The locale's decimal separator is turned into '.' for parseDouble, so "1234,50" gives 1234.5
     * and an empty field gives 0.0.
     */
    public Double getDoubleValue() {
        String value = Utils.onlyFloatNumber(getValue());
        if (value == "") value = "0";
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        return Double.parseDouble(value.replace(dfs.getDecimalSeparator(), '.'));
    }
}
