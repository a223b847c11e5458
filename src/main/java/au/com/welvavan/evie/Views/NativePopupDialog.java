/*
 * Alert built from NativePopupData with a Close button, plus an action button when a template is
 * given. The action opens that content using arguments that can be set after construction.
 */
package au.com.welvavan.evie.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.com.welvavan.evie.Core.ArgumentBundle;
import au.com.welvavan.evie.Core.Navigator;
import au.com.welvavan.evie.Core.activities.MainNavigator;
import au.com.welvavan.evie.Models.NativePopupData;

public class NativePopupDialog extends AlertDialog {

    /**
     * Read only when the button is clicked, so setArguments may run after construction. If it is
     * still null, the URL has no query.
     */
    private ArgumentBundle arguments;

    public NativePopupDialog(Context context, final MainNavigator navigator, final NativePopupData data) {
        super(context);

        setTitle(data.title);
        setMessage(data.message);
        // The null listener makes Close only dismiss the alert.
        setButton(BUTTON_NEGATIVE, "Close", (OnClickListener)null);

        // templateId 0, the default when the field is missing, means there is no content to open,
        // so only Close appears.
        if (data.templateId != 0) {
            setButton(BUTTON_POSITIVE, data.button, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The navigator serves as both context and navigator. Template 5, module 2 and
                    // arguments {id: 8} open the base URL followed by content/5/2?id=8.
                    Navigator.navigateToContent(navigator, navigator, data.templateId, data.moduleId, arguments, 0, 0);
                }
            });
        }
    }

    public void setArguments(ArgumentBundle arguments) {
        this.arguments = arguments;
    }
}
