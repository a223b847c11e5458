/*
 * Click handler for a bottom-sheet menu button that forwards the button's page callback name and
 * the sheet reference to the handler's listener.
 */
package au.com.welvavan.evie.Models.jsbridge;

import android.view.View;

public class ButtonCallback implements View.OnClickListener {

    private WebMessageHandler handler;
    private String callback;
    private String reference;

    public ButtonCallback(WebMessageHandler handler, String callback, String reference) {
        this.handler = handler;
        this.callback = callback;
        this.reference = reference;
    }

    public void onClick(View view) {
        // WebContent turns this into a page call such as share("r").
        handler.listener.onSheetButton(callback, reference);
    }
}
