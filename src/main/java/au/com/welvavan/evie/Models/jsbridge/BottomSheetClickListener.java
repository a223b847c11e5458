/*
 * Click handler that asks the page, through JavaScript, to open its bottom sheet, then tells the
 * listener the sheet was opened.
 */
package au.com.welvavan.evie.Models.jsbridge;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public class BottomSheetClickListener implements View.OnClickListener {

    private String script;
    private WebView webView;
    private SheetListener listener;

    public BottomSheetClickListener(BottomSheetHandle handle, Context context, boolean triggerOnScroll, WebView webView, boolean hideWhenNotScrolling, SheetListener listener) {
        // Built once from the two flags, which print as true or false, for example
        // openBottomSheet(false,true).
        this.script = "openBottomSheet(" + triggerOnScroll + "," + hideWhenNotScrolling + ")";
        this.webView = webView;
        this.listener = listener;
    }

    public void onClick(View view) {
        // The null callback discards the script's result.
        webView.evaluateJavascript(script, null);
        // Called right away without waiting for the script; WebContent responds by closing its
        // banners.
        listener.onSheetOpened();
    }
}
