/*
 * Dialog pinned to the bottom of the window that lists text items vertically, each with an
 * optional icon from assets. Tapping an item closes the menu and then runs that item's listener.
 */
package au.com.welvavan.evie.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class BottomSheetMenu extends Dialog {

    private LinearLayout list;

    private BottomSheetMenu(Context context) {
        super(context);

        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        setContentView(list);
        // The gravity applies to the window that Dialog created for this content.
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public static BottomSheetMenu create(Context context) {
        return new BottomSheetMenu(context);
    }

    public void addItem(String title, String iconAsset, final View.OnClickListener listener) {
        Context context = getContext();
        TextView item = new TextView(context);
        item.setText(title);

        try {
            // A missing asset throws IOException, which is caught below, so the item shows text
            // only.
            InputStream stream = context.getAssets().open(iconAsset);
            // Intrinsic bounds draw the icon at its own size, to the left of the text.
            item.setCompoundDrawablesWithIntrinsicBounds(Drawable.createFromStream(stream, iconAsset), null, null, null);
            stream.close();
        } catch (IOException exc) {
            // No icon for this item
        }

        item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismissed before the listener runs, so the menu is already closing if the
                // listener opens something else.
                dismiss();
                listener.onClick(view);
            }
        });
        list.addView(item);
    }
}
