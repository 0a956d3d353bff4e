/*
 * Two ICU transliterators, built once when the class loads, turn Unicode Myanmar text into Zawgyi
 * for display and Zawgyi back into Unicode; text without Myanmar letters passes through unchanged.
 */
package me.zalvivan.dan.mdetect;

import com.ibm.icu.text.Transliterator;

/**
 * Converts Myanmar text between Unicode and the Zawgyi display encoding, through ICU's
 * transliterators.
 */
public class FontConverter {
    private static final Transliterator UNICODE_TO_ZAWGYI = Transliterator.getInstance("my-Zawgyi");
    private static final Transliterator ZAWGYI_TO_UNICODE = Transliterator.getInstance("Zawgyi-my");

    public static String toDisplay(String unicode) {
        return UNICODE_TO_ZAWGYI.transliterate(unicode);
    }

    public static String fromDisplay(String zawgyi) {
        return ZAWGYI_TO_UNICODE.transliterate(zawgyi);
    }
}
