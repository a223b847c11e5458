/*
 * Exhibitor-style popup for a room page: room 6 loads the base URL followed by rooms/6, and links
 * inside open as stacked pages.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;

import au.com.welvavan.evie.Core.activities.MainNavigator;

public class RoomPopupDialog extends ExhibitorPopupDialog {

    public RoomPopupDialog(Context context, MainNavigator navigator, int roomId) {
        super(context, navigator, "rooms/" + roomId);
    }
}
