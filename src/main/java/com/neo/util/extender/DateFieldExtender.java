/*
 * Turns an EditText into a date field that opens a date picker instead of the keyboard and holds
 * the date as dd/MM/yyyy text. apply, called from the base constructor, wires up the picker.
 * setValue, getDate and getSqlDate convert between that text and Date objects or yyyy-MM-dd
 * strings.
 */
package com.neo.util.extender;

import android.app.DatePickerDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.neo.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFieldExtender extends FieldExtender {
    final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    final SimpleDateFormat sqlDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public DateFieldExtender(int controlId, BaseActivity activity) {
        super(controlId, activity);
    }

    /**
     * Runs from the base constructor before this class's formatter fields are set, so the
     * formatters are used only inside the listener, which fires later.
     */
    @Override
    public void apply() {
        super.apply();
        final EditText edt = activity.findViewById(controlId);
        // TYPE_NULL keeps the soft keyboard from opening, so the picker is the only way to enter a
        // date.
        edt.setInputType(InputType.TYPE_NULL);
        edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_today, 0);
        // The picker starts at the date on which apply ran, not at the field's current value.
        Calendar newCalendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                edt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });
        // Opening on focus as well covers reaching the field by focus rather than by a click.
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
     * Formatting failures, such as a null date, are logged and leave the field unchanged.
     */
    public void setValue(Date value) {
        try {
            super.setValue(dateFormatter.format(value));
        } catch (Exception ex) {
            Log.e("erro", "erro", ex);
        }
    }

    /**
     * Returns null both for an empty field and for text that does not parse.
     */
    public Date getDate() {
        if (getValue().isEmpty()) return null;
        try {
            return dateFormatter.parse(getValue());
        } catch (Exception ex) {
            Log.e("erro", "erro", ex);
            return null;
        }
    }

    /**
     * An empty field gives "" but unparseable text gives null, so callers can get two different
     * results.
     */
    public String getSqlDate() {
        if (getValue().isEmpty()) return "";
        try {
            return sqlDateFormatter.format(dateFormatter.parse(getValue()));
        } catch (Exception ex) {
            Log.e("erro", "erro", ex);
            return null;
        }
    }
}
