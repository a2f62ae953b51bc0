/*
 * Text watcher that strips all spaces from an Editable and puts one back after every groupPosition
 * characters, as in card-number style input.
 */
package com.ralbevex.android;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 分组编辑框文本监听器
 *
 */
public class EditTextGroupWatch implements TextWatcher {

    private int groupPosition;

    private String lastText = "";

    public EditTextGroupWatch(int groupPosition) {
        super();
        this.groupPosition = groupPosition;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        StringBuilder sb = new StringBuilder()
                .append(s.toString().replace(" ", ""));
        // With a group of 4, ten characters give 2 spaces ("1234 5678 90"), and eight give 8/4=2,
        // cut to 1 so there is no trailing space ("1234 5678"). A groupPosition of zero throws
        // ArithmeticException.
        int toSpace = s.toString().replace(" ", "").length() / groupPosition;
        if (s.toString().replace(" ", "").length() % groupPosition == 0 && s.toString().replace(" ", "").length() >= groupPosition) {
            toSpace--;
        }
        // insert a space after every group, counting from the start
        for (int i = 0; i < toSpace; i++) {
            int position = (i + 1) * groupPosition + i;
            sb.insert(position, " ");
        }

        // Rewriting s fires afterTextChanged again; that second pass finds s equal to lastText and
        // stops, which ends the recursion.
        if (!lastText.equals(s.toString())) {
            s.delete(0, s.length());
            lastText = sb.toString();
            s.append(lastText);
        }

    }
}
