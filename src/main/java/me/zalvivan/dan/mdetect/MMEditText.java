/*
 * EditText whose get and set text calls translate between Unicode and the display encoding when
 * MyanmarFontHelper finds no Unicode font. Unlike the button and text view here, its constructors
 * convert only the hint, not the initial text, and they also run in edit mode.
 */
package me.zalvivan.dan.mdetect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MMEditText extends EditText {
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

    public MMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With Unicode support the hint is set back unchanged. Otherwise a non-null hint is
        // converted, and a missing hint is left alone, which avoids calling toString on null.
        if (MyanmarFontHelper.isUnicodeSupported()) {
            setHint(getHint());
        } else if (getHint() != null) {
            setHint(FontConverter.toDisplay(getHint().toString()));
        }
    }

    public MMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (MyanmarFontHelper.isUnicodeSupported()) {
            setHint(getHint());
        } else if (getHint() != null) {
            setHint(FontConverter.toDisplay(getHint().toString()));
        }
    }

    public MMEditText(Context context) {
        super(context);
        if (MyanmarFontHelper.isUnicodeSupported()) {
            setHint(getHint());
        } else if (getHint() != null) {
            setHint(FontConverter.toDisplay(getHint().toString()));
        }
    }
}
