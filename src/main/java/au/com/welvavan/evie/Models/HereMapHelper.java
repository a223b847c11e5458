/*
 * Drives the map view of a map screen. It finds the view in attach, centres on and marks points,
 * keeps a destination for later routes, and keeps the shown venue and space so back can step out
 * of a space. When the native map cannot run, it opens another map app with a geo URI. attach must
 * come before any show call, because those use mapView and activity without checks; only pause and
 * resume allow a missing view.
 */
package au.com.welvavan.evie.Models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.here.android.mpa.mapping.MapView;

import za.co.myappzone.happenings.R;

public class HereMapHelper {

    private Activity activity;
    private MapView mapView;
    private double destLat;
    private double destLong;
    private String venueId;
    private String spaceId;

    // The HERE SDK ships native code for ARM only
    public static boolean isAvailable() {
        // Any ABI starting with arm counts, such as arm64-v8a; a device listing only x86_64
        // returns false.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }

    public void attach(Activity activity) {
        this.activity = activity;
        // The activity's content view must already be set, otherwise the lookup yields null.
        mapView = activity.findViewById(R.id.here_map);
    }

    public void pause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void resume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * Back first leaves an open space. With a spaceId set, it shows the venue alone, which clears
     * spaceId, so the next back returns false and the screen can close.
     */
    public boolean consumesBack() {
        if (spaceId == null) {
            return false;
        }
        showVenue(venueId, null);
        return true;
    }

    public void showPosition(double lat, double lng, boolean atUser, boolean addMarker) {
        // With atUser and a known GPS fix, the user's position replaces the given point, and
        // addMarker marks that same place.
        double[] place = userOr(lat, lng, atUser);
        mapView.setCenter(place[0], place[1]);
        if (addMarker) {
            mapView.addMarker(place[0], place[1]);
        }
    }

    public void showDestination(double lat, double lng) {
        // Kept for showRoute, which draws to these; until this is called both are 0.
        destLat = lat;
        destLong = lng;
        mapView.addMarker(lat, lng);
    }

    public void showRoute(double lat, double lng, boolean fromUser) {
        // The route starts at the given point, or at the user's last GPS fix, and ends at the last
        // showDestination.
        double[] from = userOr(lat, lng, fromUser);
        mapView.showRoute(from[0], from[1], destLat, destLong);
    }

    public void showVenue(String venueId, String spaceId) {
        // Kept so that consumesBack knows whether a space is open and which venue to return to.
        this.venueId = venueId;
        this.spaceId = spaceId;
        mapView.showVenue(venueId, spaceId);
    }

    public void showFallback(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        // Uses the destination pair when destLat is present, else lat and long; a missing key
        // reads as 0.0. With destLat 1 and destLong 2 this gives geo:1.0,2.0?q=1.0,2.0.
        String place = extras.containsKey("destLat") ? extras.getDouble("destLat") + "," + extras.getDouble("destLong")
                : extras.getDouble("lat") + "," + extras.getDouble("long");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place + "?q=" + place)));
        // The map screen closes, since it has nothing of its own to show.
        activity.finish();
    }

    private double[] userOr(double lat, double lng, boolean atUser) {
        // The location service is queried only when atUser. A null last-known fix falls back to
        // the given coordinates.
        LocationManager manager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        Location user = atUser ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        return user == null ? new double[] {lat, lng} : new double[] {user.getLatitude(), user.getLongitude()};
    }
}
