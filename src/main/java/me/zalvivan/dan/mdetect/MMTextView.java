/*
 * TextView counterpart of MMButtonView. When MyanmarFontHelper says Unicode is unsupported,
 * setMMText stores text converted for display and getMMText converts the shown text back;
 * otherwise both pass text through untouched.
 */
package me.zalvivan.dan.mdetect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MMTextView extends TextView {
    public CharSequence getMMText() {
        return MyanmarFontHelper.isUnicodeSupported() ? getText() : FontConverter.fromDisplay(getText().toString());
    }

    public void setMMText(String text) {
        if (MyanmarFontHelper.isUnicodeSupported()) {
            setText(text);
        } else {
            setText(FontConverter.toDisplay(text));
        }
    }

    public MMTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Initial text, such as text from XML, is converted here, and isInEditMode skips this in
        // the layout preview. Detection must already have run before inflation, or the text is
        // treated as Unicode and stays unconverted.
        if (!isInEditMode()) {
            setMMText(getText().toString());
        }
    }

    public MMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setMMText(getText().toString());
        }
    }

    public MMTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            setMMText(getText().toString());
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }
}
