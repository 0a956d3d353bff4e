/*
 * Detects once whether the device renders Myanmar Unicode, and lets the app ask, converting text
 * with FontConverter when it cannot. detectFontSupport stores the outcome in a static field that
 * isUnicodeSupported, toDisplayText and toDisplayTexts read, so it must run before any text is
 * converted. It also builds a news page for a WebView using a bundled Myanmar font.
 */
package me.zalvivan.dan.mdetect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import me.zalvivan.dan.api.RetroNews;

public class MyanmarFontHelper {

    /**
     * 0 means Unicode is supported and 1 means it is not. Because the field starts at 0,
     * everything assumes support until detection runs.
     */
    private static int fontDetectResult;

    public static String toDisplayText(String input) {
        return isUnicodeSupported() ? input : FontConverter.toDisplay(input);
    }

    // A Unicode-capable font renders the stacked sequence as wide as the single letter
    public static void detectFontSupport(Context ctx) {
        TextView v1 = new TextView(ctx, null);
        v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v1.setText("က");
        v1.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int w1 = v1.getMeasuredWidth();

        v1.setText("က္က");
        v1.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int w2 = v1.getMeasuredWidth();
        Log.i("MDetect", w1 + ", " + w2);
        // Widths of 40 and 40 give 0; widths of 40 and 80 give 1.
        fontDetectResult = w1 == w2 ? 0 : 1;
    }

    public static void loadNewsIntoWebView(WebView webView, RetroNews.News news) {
        // The image URL and title are HTML-escaped, with String.valueOf turning a null into the
        // text null. The content goes in as markup.
        String html = "<body>" +
                "<img src=\"" + TextUtils.htmlEncode(String.valueOf(news.getFirstAttachmentUrl())) + "\">" +
                "<div class=title><h3>" + TextUtils.htmlEncode(String.valueOf(news.title_plain)) + "</h3></div>" +
                "<div class=content>" + news.content + "</div</body></html>";
        String theme = "<html><head><style type=\"text/css\">" +
                "@font-face{font-family:'Myanmar3';src:url('fonts/myanmar3.woff') format('woff'), url('fonts/myanmar3.ttf') format('ttf');}" +
                "*{max-width: 100%;font-family: Myanmar3;}" +
                "img{height:auto;}" +
                "body{padding: 0px;margin: 0px;}" +
                ".title{background: #408000;padding: 10px;color: #FFFFFF;}" +
                ".content{padding: 10px;font" +

                "}</style></head>";
        html = theme + html;
        // The asset base URL lets the relative fonts/ paths in the stylesheet load from the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", null, null);
    }


    public static boolean isUnicodeSupported() {
        return fontDetectResult == 0;
    }

    public static String[] toDisplayTexts(String[] texts) {
        // With Unicode support the same array comes back, not a copy.
        String[] list = texts;
        if (!isUnicodeSupported()) {
            list = new String[texts.length];
            for (int i = 0; i < texts.length; i++) {
                list[i] = FontConverter.toDisplay(texts[i]);
            }
        }
        return list;
    }
}
