/*
 * Sets up the button that opens a bottom sheet over a web view, using two feature flags read once
 * at construction. With both flags off, the button is hidden. Otherwise an ImageView button gets
 * the sheet-opening background, and a click listener receives both flag values, the web view and
 * the sheet listener.
 */
package au.com.welvavan.evie.Models.jsbridge;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.FeatureFlags;

import za.co.myappzone.happenings.R;

public class BottomSheetHandle {

    public BottomSheetHandle(Context context, WebView webView, View button, SheetListener listener) {
        FeatureFlags flags = FeatureFlags.get(context);
        boolean triggerOnScroll = flags.isEnabled(20);
        boolean hideWhenNotScrolling = flags.isEnabled(21);

        if (!triggerOnScroll && !hideWhenNotScrolling) {
            button.setVisibility(View.GONE);
        } else {
            if (button instanceof ImageView) {
                ImageView imageView = (ImageView)button;
                imageView.setBackgroundResource(R.drawable.open_bottom_sheet);
            }
            button.setOnClickListener(new BottomSheetClickListener(this, context, triggerOnScroll, webView, hideWhenNotScrolling, listener));
        }
    }
}
