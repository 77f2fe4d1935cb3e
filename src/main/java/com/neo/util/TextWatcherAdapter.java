package com.neo.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty methods to override. afterTextChanged runs afterTextChanged2, and a
 * change made from inside it does not run it again.
 */
public class TextWatcherAdapter implements TextWatcher {
    private boolean running = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (running) return;
        running = true;
        try {
            afterTextChanged2(s);
        } finally {
            running = false;
        }
    }

    public void afterTextChanged2(Editable s) {
    }
}
