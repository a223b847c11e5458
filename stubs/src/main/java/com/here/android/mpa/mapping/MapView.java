// Stand-in for the HERE SDK's map view, which can't be had: it keeps what it is told instead of drawing.
package com.here.android.mpa.mapping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    public String center;
    public List<String> markers = new ArrayList<String>();
    public String route;
    public String venueId;
    public String spaceId;
    public boolean paused;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenter(double lat, double lng) {
        center = lat + "," + lng;
    }

    public void addMarker(double lat, double lng) {
        markers.add(lat + "," + lng);
    }

    public void showRoute(double fromLat, double fromLng, double toLat, double toLng) {
        route = fromLat + "," + fromLng + " to " + toLat + "," + toLng;
    }

    public void showVenue(String venueId, String spaceId) {
        this.venueId = venueId;
        this.spaceId = spaceId;
    }

    /**
     * Only sets the flag in this stub, whereas the HERE SDK's map view pauses its map rendering on
     * this call.
     */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
