/*
 * Full-screen map activity set up entirely from intent extras. onCreate reads coordinates, flags
 * and venue ids into fields, then calls initMap. initMap shows a fallback when the map helper is
 * unavailable. Otherwise, once all required permissions are held, it attaches the map and applies
 * position, destination, route and venue. When permissions are missing, initMap stops after
 * requesting them; onRequestPermissionsResult calls it again on approval or finishes the activity
 * on refusal. Pause, resume and back presses reach the helper only while it is available.
 */
package au.com.welvavan.evie.Views;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import au.com.welvavan.evie.Models.HereMapHelper;

import java.util.ArrayList;
import java.util.List;

import za.co.myappzone.happenings.R;

public class HereMaps extends FragmentActivity {
    /**
     * A fresh helper replaces this on every initMap call, including the call after permissions are
     * granted.
     */
    private HereMapHelper m_map;
    /**
     * In each coordinate pair, 0,0 means "not supplied"; a pair is used only when at least one of
     * its values is non-zero.
     */
    private double m_lat;
    private double m_long;
    private double m_startLat;
    private double m_startLong;
    private double m_destLat;
    private double m_destLong;
    /**
     * Focus point used instead of lat/long when the map starts at the user's position.
     */
    private double m_backupLat;
    private double m_backupLong;
    private boolean m_bStartAtUserPosition = false;
    private boolean m_bAddMarkerAtFocusPoint = false;
    private boolean m_bRouteFromUserPosition = false;

    private String m_venueId = "";
    private String m_spaceId = "";

    /**
     * Every entry must be granted before the map is attached; any missing ones are requested
     * together.
     */
    private String[] m_requiredPermissions =
            new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE,
            };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.here_maps_interface);

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        // Tablets are locked to landscape, other devices to portrait.
        setRequestedOrientation((isTablet? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

        // getExtras() returns null when the intent has no extras, so the launching intent must
        // carry at least one. Absent keys fall back to 0, false or an empty string.
        m_lat = getIntent().getExtras().getDouble("lat", 0);
        m_long = getIntent().getExtras().getDouble("long", 0);

        m_startLat = getIntent().getExtras().getDouble("startLat", 0);
        m_startLong = getIntent().getExtras().getDouble("startLong", 0);

        m_destLat = getIntent().getExtras().getDouble("destLat", 0);
        m_destLong = getIntent().getExtras().getDouble("destLong", 0);

        m_backupLat = getIntent().getExtras().getDouble("backupLat", 0);
        m_backupLong = getIntent().getExtras().getDouble("backupLong", 0);

        m_bStartAtUserPosition = getIntent().getExtras().getBoolean("startAtUserPos", false);
        m_bAddMarkerAtFocusPoint = getIntent().getExtras().getBoolean("addMarkerAtFocusPoint", false);

        m_bRouteFromUserPosition = getIntent().getExtras().getBoolean("routeFromUserPosition", false);

        m_venueId = getIntent().getExtras().getString("venueId", "");
        m_spaceId = getIntent().getExtras().getString("spaceId", "");

        initMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (HereMapHelper.isAvailable()) {
            m_map.pause();
        }
    }

    @Override
    protected void onResume() {
        // The map resumes before the activity's own onResume, and on pause it pauses after the
        // activity's onPause.
        if (HereMapHelper.isAvailable()) {
            m_map.resume();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Allow here maps view to handle back first if appropriate
        if (!HereMapHelper.isAvailable() || !m_map.consumesBack()) {
            super.onBackPressed();
        }
    }

    public void initMap() {
        m_map = new HereMapHelper();

        if (m_map.isAvailable()) {

            // When this is false, permissions have just been requested, and nothing is shown until
            // onRequestPermissionsResult runs.
            if (checkPermissions()) {
                m_map.attach(this);

                // For example, with startAtUserPos true and backup coordinates 1.5,2.5,
                // showPosition receives 1.5,2.5 and the flag, and lat/long are ignored.
                if (m_lat != 0 || m_long != 0 || m_bStartAtUserPosition) {

                    double mapLat = m_lat;
                    double mapLong = m_long;

                    if (m_bStartAtUserPosition) {
                        mapLat = m_backupLat;
                        mapLong = m_backupLong;
                    }

                    m_map.showPosition(mapLat, mapLong, m_bStartAtUserPosition, m_bAddMarkerAtFocusPoint);
                }

                if (m_destLat != 0 || m_destLong != 0) {

                    m_map.showDestination(m_destLat, m_destLong);
                }

                if (m_startLat != 0 || m_startLong != 0) {

                    m_map.showRoute(m_startLat, m_startLong, m_bRouteFromUserPosition);
                }


                // A venue is shown only when both ids are non-empty.
                if (!TextUtils.isEmpty(m_venueId) && !TextUtils.isEmpty(m_spaceId)) {

                    m_map.showVenue(m_venueId, m_spaceId);
                }
            }
        }
        else {

            m_map.showFallback(this);
        }
    }


    /**
     * Checks the dynamically controlled permissions and requests missing permissions from end user.
     */
    public boolean checkPermissions() {

        boolean gotAllPermissions = true;

        // Check all of our required permissions
        final List<String> missingPermissions = new ArrayList<String>();
        for (final String permission : m_requiredPermissions) {
            final int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        // If some permissions were not granted, ask user to approve them
        if (!missingPermissions.isEmpty()) {

            final String[] permissions = new String[missingPermissions.size()];

            missingPermissions.toArray(permissions);

            // onRequestPermissionsResult does not check request code 130 and reacts to any result.
            ActivityCompat.requestPermissions(this, permissions, 130);
            gotAllPermissions = false;
        }

        return gotAllPermissions;
    }

    /**
     * A single refusal shows a message and closes the activity. Full approval reruns initMap,
     * which checks permissions again before attaching the map. An empty result array counts as
     * approval, so initMap runs and may request again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        boolean allGranted = true;

        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED)
                allGranted = false;
        }

        if (!allGranted) {

            String msg = "Sorry, but all of the permissions are required to use this functionality.";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            finish();
        }
        else {

            initMap();
        }

    }
}
