/*
 * Helpers that fill in SDK layouts and decorate TextViews. Every view and drawable id is looked up
 * by name through getIdentifier with the caller's packageName, so those resources must exist in
 * that package. SetInputItemTitle sets up one input row; when state is true, its state icon
 * switches the password between hidden and visible. Both draw methods replace each literal [*] in
 * the TextView's current text with an inline image, and the second one also makes given substrings
 * clickable.
 */
package com.pelvevo.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevo.sdk.view.NoLineClickSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemView {

    public static void SetInputItemTitle(View item, String title, int type, boolean state, boolean send_code,String packageName) {
        final EditText inputEdit = (EditText) item.findViewById(item.getResources().getIdentifier("net1798_input_item_cont", "id", packageName));
        final View stateImg = item.findViewById(item.getResources().getIdentifier("net1798_input_item_state", "id", packageName));
        TextView titleView = (TextView) item.findViewById(item.getResources().getIdentifier("net1798_input_item_title", "id", packageName));
        titleView.setText(title);
        inputEdit.setInputType(type);
        stateImg.setVisibility(state ? View.VISIBLE : View.GONE);
        // The send-code view is only shown or hidden here; no listener is attached to it.
        item.findViewById(item.getResources().getIdentifier("net1798_input_item_send_code", "id", packageName)).setVisibility(send_code ? View.VISIBLE : View.GONE);
        if (state) {
            stateImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's tag records the current mode. While it equals SHOWPASS_TAG, the
                    // password is visible, so a click hides it and clears the tag; any other tag
                    // leads to showing it. Because the tag starts unset, the first click reveals
                    // the password.
                    if (SHOWPASS_TAG.equals(v.getTag())) {
                        v.setTag(null);
                        ((ImageView) v).setImageResource(v.getResources().getIdentifier("net1798_login_pwd_hidden", "drawable", packageName));
                        inputEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        v.setTag(SHOWPASS_TAG);
                        ((ImageView) v).setImageResource(v.getResources().getIdentifier("net1798_login_pwd_show", "drawable", packageName));
                        inputEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
            });
        }
    }


    private static final String SHOWPASS_TAG = "hidden";

    public static void TextViewDraw(TextView textView,String packageName) {
        Bitmap bitmap = BitmapFactory.decodeResource(textView.getResources(), textView.getResources().getIdentifier("net1798_float_chang_text_item","drawable", packageName));
        SpannableStringBuilder spannableString = new SpannableStringBuilder(textView.getText());
        CharSequence text = textView.getText();

        // Matches the three-character text [*], and each match gets its own ImageSpan over those
        // characters. In a[*]b[*], the spans cover characters 1 to 3 and 5 to 7.
        Pattern p = Pattern.compile("\\[\\*\\]");
        Matcher m = p.matcher(text);
        while (m.find()) {
            spannableString.setSpan(new ImageSpan(textView.getContext(), bitmap), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }
    public static void SetTextClickTextViewDraw(TextView textView,String packageName,String[]text_array,View.OnClickListener[] list) {
        Bitmap bitmap = BitmapFactory.decodeResource(textView.getResources(), textView.getResources().getIdentifier("net1798_float_chang_text_item","drawable", packageName));
        SpannableStringBuilder spannableString = new SpannableStringBuilder(textView.getText());
        String string  = textView.getText().toString();
        Pattern p = Pattern.compile("\\[\\*\\]");
        Matcher m = p.matcher(string);
        while (m.find()) {
            spannableString.setSpan(new ImageSpan(textView.getContext(), bitmap), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // text_array[i] is paired with list[i], and strings beyond list.length are skipped. Only
        // the first occurrence of each string becomes clickable. Offsets come from the plain
        // string, which matches the builder because spans do not change its characters.
        for (int i = 0 ; i < text_array.length ; i++){
            if (list.length > i) {
                int start = string.indexOf(text_array[i]);
                if (-1 != start) {
                    NoLineClickSpan clickspan = new NoLineClickSpan(text_array[i]);
                    clickspan.setOnClickListener(list[i]);
                    spannableString.setSpan(clickspan, start, start + text_array[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        textView.setText(spannableString);
        // LinkMovementMethod passes taps on to the click spans; without it they would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
