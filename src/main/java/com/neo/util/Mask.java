package com.neo.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks: each '#' of a mask takes one digit, every other character is put in between.
 */
public class Mask {

    private static String unmask(String s) {
        return s == null ? "" : Utils.onlyNumber(s);
    }

    /**
     * Puts the digits of value in the mask's slots; a literal is written only while digits remain.
     */
    public static String mask(String mask, String value) {
        String digits = unmask(value);
        StringBuilder r = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (i >= digits.length()) break;
            if (m == '#') {
                r.append(digits.charAt(i++));
            } else {
                r.append(m);
            }
        }
        return r.toString();
    }

    /**
     * Formats the field as it is typed; digits beyond the mask's slots are dropped.
     */
    public static TextWatcher insert(final String mask, final EditText edt) {
        return new TextWatcherAdapter() {
            private boolean updating = false;

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;
                String masked = mask(mask, s.toString());
                if (!masked.equals(s.toString())) {
                    updating = true;
                    edt.setText(masked);
                    edt.setSelection(masked.length());
                    updating = false;
                }
            }
        };
    }

    /**
     * 11 digits as CPF, 14 as CNPJ; any other text is shown as it is.
     */
    public static String cpfCnpjMask(String value) {
        String digits = unmask(value);
        if (digits.length() == 11) return mask("###.###.###-##", digits);
        if (digits.length() == 14) return mask("##.###.###/####-##", digits);
        return value == null ? "" : value;
    }

    /**
     * Landline (10 digits) or cell phone (11 digits) with the area code; other text as it is.
     */
    public static String dynamicFoneMask(String value) {
        String digits = unmask(value);
        if (digits.length() == 10) return mask("(##)####-####", digits);
        if (digits.length() == 11) return mask("(##)#####-####", digits);
        return value == null ? "" : value;
    }
}
