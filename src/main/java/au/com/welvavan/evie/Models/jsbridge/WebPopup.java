/*
 * Dialog holding a web view whose link loads go through the given message handler, so a popup page
 * can send the same callbacks as the page that opened it. The dialog shows itself when
 * constructed.
 */
package au.com.welvavan.evie.Models.jsbridge;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebPopup extends Dialog {

    public WebPopup(final WebMessageHandler handler, Context context, String url, boolean banner) {
        super(context);

        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A true result stops the popup's web view from loading the URL; the handler
                // decides this for each URL.
                return handler.handleCallback(url);
            }
        });
        webView.loadUrl(url);
        setContentView(webView);

        // A banner sits at the top without dimming the screen, and touches outside it still reach
        // the page below.
        if (banner) {
            Window window = getWindow();
            window.setGravity(Gravity.TOP);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        // Shown here, so callers keep the object only to dismiss it later.
        show();
    }
}
