/*
 * Static helpers that turn page actions into navigation. Embedded pages become stacked WebContent
 * fragments in the navigator. Map, directions, dial, email and external web requests start other
 * activities through intents.
 */
package au.com.welvavan.evie.Models;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import au.com.welvavan.evie.Core.activities.MainNavigator;
import au.com.welvavan.evie.Views.HereMaps;
import au.com.welvavan.evie.fragments.WebContent;

public class ActionLauncher {

    public static void openEmbeddedWeb(MainNavigator navigator, String title, String url, int position) {
        // Always added to the back stack, so back returns to the page that opened it.
        navigator.startFragment(WebContent.create(url, title, position), position, true);
    }

    public static void openExternalWeb(MainNavigator navigator, int position, int mode, String url, String title) {

        // Mode 2 leaves the app through ACTION_VIEW. Any other mode, including 0, shows the URL
        // inside the app.
        if (mode == 2) {
            navigator.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        else {
            openEmbeddedWeb(navigator, title, url, position);
        }
    }

    public static void showMap(MainNavigator navigator, String latitude, String longitude) {
        // The map screen reads lat and long as doubles; the flag asks it to mark the focus point.
        navigator.startActivity(new Intent(navigator, HereMaps.class)
                .putExtra("lat", toDouble(latitude))
                .putExtra("long", toDouble(longitude))
                .putExtra("addMarkerAtFocusPoint", true));
    }

    public static void showDirections(MainNavigator navigator, String fromLatitude, String fromLongitude, String toLatitude, String toLongitude) {
        // The route extras use start and dest keys. HereMapHelper.showFallback checks for destLat
        // to choose the destination over a single point.
        navigator.startActivity(new Intent(navigator, HereMaps.class)
                .putExtra("startLat", toDouble(fromLatitude))
                .putExtra("startLong", toDouble(fromLongitude))
                .putExtra("destLat", toDouble(toLatitude))
                .putExtra("destLong", toDouble(toLongitude)));
    }

    public static void callNumber(MainNavigator navigator, String number) {
        // ACTION_DIAL only fills in the dialer and does not place the call. The number is appended
        // as given, so 0123 gives tel:0123.
        navigator.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void sendEmail(MainNavigator navigator, String email) {
        // The address is appended as given to a mailto: URI, which ACTION_SENDTO hands to an email
        // app.
        navigator.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /**
     * Null or empty text gives 0, and "1" gives 1.0. Text that is not a number makes
     * Double.parseDouble throw NumberFormatException.
     */
    private static double toDouble(String value) {
        return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
    }
}
