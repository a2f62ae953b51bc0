package com.pelvevo.sdk.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

// A clickable span drawn without underline; a click calls the listener set on it.
public class NoLineClickSpan extends ClickableSpan {
    private View.OnClickListener listener;

    // text: the linked words; the caller places the span over them.
    public NoLineClickSpan(String text) {
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // setOnClickListener must be called first. With no listener, a click throws
        // NullPointerException.
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // super applies the link colour and underline; only the underline is turned off.
        ds.setUnderlineText(false);
    }
}
