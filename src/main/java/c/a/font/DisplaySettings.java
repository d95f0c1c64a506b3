/*
 * Holds one font-size choice that starts at M: page JavaScript writes it through the annotated
 * setters, and Java code reads it to build the body's CSS class.
 */
package c.a.font;

import android.webkit.JavascriptInterface;

/**
 * The size of the pages' text that the user chose: the pages put its CSS class on their body,
 * and change it through the "fontManager" JavaScript interface.
 */
public class DisplaySettings {

    public enum FontSize {
        M, L, XL
    }

    /**
     * volatile because WebView calls the JavaScript interface methods on a thread other than the
     * readers'.
     */
    private volatile FontSize fontSize = FontSize.M;

    public FontSize getFontSize() {
        return fontSize;
    }

    /**
     * "fontSize_M", "fontSize_L" or "fontSize_XL".
     */
    public String getBodyClass() {
        // Built from the enum constant's name, e.g. L gives "fontSize_L".
        return "fontSize_" + fontSize;
    }

    @JavascriptInterface
    public void setFontSizeM() {
        fontSize = FontSize.M;
    }

    @JavascriptInterface
    public void setFontSizeL() {
        fontSize = FontSize.L;
    }

    @JavascriptInterface
    public void setFontSizeXL() {
        fontSize = FontSize.XL;
    }
}
