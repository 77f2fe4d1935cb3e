/*
 * Adds a text watcher from Mask.insert with the given pattern to an EditText, after the base
 * constructor has registered the extender and applied uppercase input.
 */
package com.neo.util.extender;

import android.widget.EditText;

import com.neo.BaseActivity;
import com.neo.util.Mask;

public class MaskFieldExtender extends FieldExtender{
    protected String mask;
    public MaskFieldExtender(int controlId, BaseActivity activity, String mask) {
        super(controlId, activity);
        this.mask = mask;

        EditText edt = activity.findViewById(controlId);
        edt.addTextChangedListener(Mask.insert(mask, edt));

    }
}
