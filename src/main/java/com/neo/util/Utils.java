/*
 * Static helpers for filtering strings, converting between dd/MM/yyyy display dates and SQL date
 * text, and reading cursor columns as text with defaults. The cursor readers all go through
 * cursorValue, which maps null and empty values to a default. The number readers accept both comma
 * and dot decimal text.
 */
package com.neo.util;

import android.database.Cursor;
import android.util.Log;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    public static SimpleDateFormat dateTimeSqlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateSqlFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Example: "12.345-67" gives "1234567".
     */
    public static String onlyNumber(String val) {
        return removeAll(val, "1234567890");
    }

    /**
     * The decimal separator comes from the default locale, so with a comma separator "1.234,5"
     * gives "1234,5" and the grouping dot is dropped.
     */
    public static String onlyFloatNumber(String val) {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        return removeAll(val, "1234567890" + dfs.getDecimalSeparator());
    }

    /**
     * Keeps only the characters that appear in valAcept, in their order; input that is empty or
     * only spaces returns "".
     */
    public static String removeAll(String val, String valAcept) {
        if (val.trim().equals("")) return "";
        String r = "";

        for (int i = 0; i < val.length(); i++) {
            if (valAcept.indexOf(val.substring(i, i + 1)) > -1) {
                r += val.substring(i, i + 1);
            }
        }
        return r;
    }


    public static String dateTimeToSql(java.util.Date dtHr) {
        return dateTimeSqlFormat.format(dtHr);
    }

    public static String dateToSql(java.util.Date dt) {
        return dateSqlFormat.format(dt);
    }

    /**
     * Returns null instead of throwing when the text is not in dd/MM/yyyy form.
     */
    public static java.util.Date strToDate(String value) {
        try {
            return dateFormat.parse(value);
        } catch (Exception ex) {
            Log.e("erro", "erro", ex);
            return null;
        }
    }

    public static String dateToStr(java.util.Date value) {
        return dateFormat.format(value);
    }

    public static String ifIsEmpty(String value, String defaultValue) {
        if ("".equals(value)) return defaultValue;
        return value;
    }

    public static String cursorValue(Cursor c, String fieldName) {
        return cursorValue(c, fieldName, "");
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is missing; a null or
     * empty value both return defaultValue.
     */
    public static String cursorValue(Cursor c, String fieldName, String defaultValue) {
        int i = c.getColumnIndexOrThrow(fieldName);
        if (c.isNull(i)) return defaultValue;
        return ifIsEmpty(c.getString(i), defaultValue);
    }

    public static String cursorDateSql(Cursor c, String fieldName) {
        String value = Utils.cursorValue(c, fieldName, "");
        if (value == "") return "";
        // The text is parsed as dd/MM/yyyy and given as yyyy-MM-dd, and unparseable text yields ""
        // instead of an exception.
        java.util.Date dt = Utils.strToDate(value);
        if (dt == null) return "";
        return Utils.dateToSql(dt);
    }
    /**
     * A value with both separators is read as dot-grouped and comma-decimal: "1.234,56" becomes
     * "1234.56", "12,5" becomes "12.5", and "12.5" is left as is. A null or empty column gives
     * "0".
     */
    public static String cursorFloatSql(Cursor c, String fieldName) {
        String value = Utils.cursorValue(c, fieldName, "0");
        if (value == "") return "0";
        if (value.contains(",") && value.contains("."))
            return value.replace(".", "").replace(",",".");
        else if (value.contains(","))
            return value.replace(",",".");
        else
            return value;
    }
    /**
     * Uses the same conversion as cursorFloatSql, then parses; text that is still not a number
     * makes parseDouble throw NumberFormatException.
     */
    public static Double cursorDouble(Cursor c, String fieldName) {
        String value = Utils.cursorValue(c, fieldName, "0");
        if (value == "") return 0.0;
        if (value.contains(",") && value.contains("."))
            return Double.parseDouble(value.replace(".", "").replace(",", "."));
        else if (value.contains(","))
            return Double.parseDouble(value.replace(",", "."));
         else
            return  Double.parseDouble(value);
    }

    /**
     * Scans from the first row and leaves the cursor on the matching row, or past the last row
     * when none matches; returns -1 for no match or an empty cursor.
     */
    public static int getItemPosition(Cursor c, String fieldName, String id) {
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                if (Utils.cursorValue(c, fieldName).equals(id)) {
                    return c.getPosition();
                }
                c.moveToNext();
            }
        }
        return -1;
    }

}
