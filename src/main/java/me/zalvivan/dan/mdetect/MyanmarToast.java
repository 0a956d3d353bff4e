/*
 * Builds a standard Toast, converting its text to the display encoding when Myanmar Unicode is not
 * supported.
 */
package me.zalvivan.dan.mdetect;

import android.content.Context;
import android.widget.Toast;

public class MyanmarToast {

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, MyanmarFontHelper.isUnicodeSupported() ? text : FontConverter.toDisplay(text.toString()), duration);
    }
}
