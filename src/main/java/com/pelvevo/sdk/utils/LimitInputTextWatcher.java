package com.pelvevo.sdk.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

// After each change removes the characters the regex matches and keeps the cursor at the end.
public class LimitInputTextWatcher implements TextWatcher {
    /**
     * By default only CJK ideographs U+4E00 to U+9FA5 are kept. "张a三 1" becomes "张三".
     */
    private static final String NOT_CHINESE = "[^\\u4E00-\\u9FA5]";
    private final EditText editText;
    private final String regex;

    public LimitInputTextWatcher(EditText editText) {
        this(editText, NOT_CHINESE);
    }

    public LimitInputTextWatcher(EditText editText, String regex) {
        this.editText = editText;
        this.regex = regex;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = editText.getText().toString();
        String limited = text.replaceAll(regex, "");
        // setText runs only when something was removed. Calling it every time would re-enter this
        // watcher without end.
        if (!text.equals(limited)) {
            editText.setText(limited);
            // setText calls the watchers again, which may shorten the text further.
            editText.setSelection(editText.getText().length());
        }
    }
}
