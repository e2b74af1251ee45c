package com.sz.ndspadf.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

/**
 * Keeps a preset name within the device's 20-byte name slot: the text may take up to 19 bytes
 * (the last byte ends the name); characters typed beyond that are dropped.
 */
public class LimitInputTextWatcher implements TextWatcher {
    private static final int MAX_BYTES = 19;
    private final EditText editText;

    public LimitInputTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        if (text.getBytes(StandardCharsets.UTF_8).length <= MAX_BYTES) {
            return;
        }
        int end = text.length();
        while (end > 0 && text.substring(0, end).getBytes(StandardCharsets.UTF_8).length > MAX_BYTES) {
            end--;
        }
        editable.delete(end, editable.length());
        editText.setSelection(editable.length());
    }
}
