/*
 * Dialog showing one server page given as a path under the base URL. Any link tapped inside closes
 * the dialog and opens that URL as a stacked page in the navigator. Subclasses pass other paths,
 * such as rooms.
 */
package au.com.welvavan.evie.Views;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.welvavan.evie.Core.activities.MainNavigator;
import au.com.welvavan.evie.Models.ActionLauncher;
import au.com.welvavan.evie.Models.ServerConfig;

public class ExhibitorPopupDialog extends Dialog {

    public ExhibitorPopupDialog(Context context, MainNavigator navigator, int exhibitorId) {
        // Exhibitor 5 loads the base URL followed by exhibitors/5.
        this(context, navigator, "exhibitors/" + exhibitorId);
    }

    protected ExhibitorPopupDialog(Context context, final MainNavigator navigator, String page) {
        super(context);

        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is taken over: the dialog closes first, and returning true keeps the
                // popup's own web view from loading it.
                dismiss();
                ActionLauncher.openEmbeddedWeb(navigator, "", url, 0);
                return true;
            }
        });
        // The dialog is not shown here; the caller must call show().
        webView.loadUrl(ServerConfig.getBaseUrl() + page);
        setContentView(webView);
    }
}
