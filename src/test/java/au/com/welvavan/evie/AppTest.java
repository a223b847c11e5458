/*
 * Robolectric tests that drive the app through its page message channel. Each test builds the main
 * activity, sends a callback: URL to the current page's web view client, and checks the page,
 * intent, dialog or script call that results. Later tests open the map screen with intents and
 * check the map view's centre, markers, route and venue, then render a star rating item. The
 * helpers read the top fragment's view only after idling the main looper, because fragment commits
 * run later.
 */
package au.com.welvavan.evie;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import au.com.welvavan.evie.Core.activities.MainNavigator;
import au.com.welvavan.evie.Models.feedback.StarRatingItem;
import au.com.welvavan.evie.Views.HereMaps;

import com.here.android.mpa.mapping.MapView;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import za.co.myappzone.happenings.R;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Must match ServerConfig's base URL; most expected URLs are built from it.
     */
    static final String BASE = "http://localhost:8080/";

    /**
     * Each test gets a new activity that has been created, started and resumed, showing the home
     * page.
     */
    MainNavigator activity = Robolectric.setupActivity(MainNavigator.class);

    ViewGroup screen() {
        // Idling runs pending fragment commits, so the view read is that of the latest page.
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup)activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    ShadowWebView page() {
        // Child 0 of the page layout is the web view; child 1 is the spinner and child 2 the
        // handle.
        return shadowOf((WebView)screen().getChildAt(0));
    }

    boolean follow(View webView, String url) {
        // Calls the client directly, as the web view would for a link. The result tells whether
        // the load was taken over.
        return shadowOf((WebView)webView).getWebViewClient().shouldOverrideUrlLoading((WebView)webView, url);
    }

    String send(String message) {
        // Single quotes are accepted by the JSON parser, so send("'refresh'") follows
        // callback:{'type':'refresh'}. The result is the top page's last loaded URL, which after a
        // navigation belongs to the new page.
        follow(screen().getChildAt(0), "callback:{'type':" + message + "}");
        return page().getLastLoadedUrl();
    }

    String called() {
        return page().getLastEvaluatedJavascript();
    }

    String started(String message) {
        send(message);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Action and data joined with a space, for example the dial action followed by tel:0123.
        return intent.getAction() + " " + intent.getData();
    }

    Dialog dialog() {
        // The last dialog Robolectric saw, shown or not.
        return ShadowDialog.getLatestDialog();
    }

    ShadowAlertDialog alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    View popup() {
        // First child of the dialog's content view: the web view of a popup or the item list of a
        // menu.
        return ((ViewGroup)dialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    String popup(String message) {
        send(message);
        // URL that the popup's web view loaded.
        return shadowOf((WebView)popup()).getLastLoadedUrl();
    }

    @Test
    public void homePageLoadsAndItsCallbacksReachTheApp() {
        // Plain links are not taken over, so the web view loads them itself.
        assertFalse(follow(screen().getChildAt(0), BASE));
        send("'refresh'");
        // The reload count of 1 is appended to the base URL: refresh reloaded the page without
        // loading a new one.
        assertEquals(BASE + 1, page().getLastLoadedUrl() + page().getReloadInvocations());
    }

    @Test
    public void actionsOpenTheirPages() {
        // messagethread without publicprofileid shows a page at the base URL.
        assertEquals(BASE, send("'messagethread'"));
        // Arguments become an encoded query; on the next line, an arguments value that is not an
        // object is dropped.
        assertEquals(BASE + "content/3/7?day=2%20May", send("'content','templateId':3,'moduleId':7,'arguments':{'day':'2 May'}"));
        assertEquals(BASE + "content/4/1", send("'content','templateId':4,'moduleId':1,'arguments':'{'"));
        // An embedded page loads its URL as given and sets the activity title.
        assertEquals("v Venue", send("'embeddedWeb','title':'Venue','url':'v'") + " " + activity.getTitle());
        assertEquals(BASE + "profiles/42", send("'profilegeneric','profileId':'42'"));
        assertEquals(BASE + "messages/p9", send("'messagethread','publicprofileid':'p9'"));
    }

    @Test
    public void actionsOpenOtherApps() {
        // Each of these actions leaves the app through an intent instead of opening a page.
        assertEquals(Intent.ACTION_VIEW + " x", started("'externalweb','url':'x'"));
        assertEquals(Intent.ACTION_DIAL + " tel:0123", started("'callnumber','phonenumber':'0123'"));
        assertEquals(Intent.ACTION_SENDTO + " mailto:a@b.co", started("'email','email':'a@b.co'"));
    }

    @Test
    public void navigateBackClosesPagesThenTheApp() {
        // Two image pages are stacked. Back returns to a, toroot unwinds to the home page, and
        // back at the root finishes the activity.
        send("'viewimage','url':'a'");
        send("'viewimage','url':'b'");
        assertEquals("a", send("'navigateback'"));
        send("'viewimage','url':'b'");
        assertEquals(BASE, send("'navigateback','toroot':'1'"));
        send("'navigateback'");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativePopupButtonOpensItsContent() {
        // Without a message, loading the popup data fails and no dialog appears.
        send("'nativepopup','data':{'title':'No message'}");
        assertNull(dialog());
        // The button opens content/5/2 with the message's arguments as the query.
        send("'nativepopup','data':{'title':'T','message':'M','button':'Go','templateId':5,'moduleId':2},'arguments':{'id':8}");
        ((AlertDialog)dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(BASE + "content/5/2?id=8", page().getLastLoadedUrl());
    }

    @Test
    public void bottomSheetButtonCallsThePage() {
        // The menu item gets an icon drawable. Clicking it closes the sheet and calls share with
        // the reference.
        send("'bottomSheet','reference':'r','buttons':[{'title':'Share','icon':2,'callback':'share'}]");
        TextView button = (TextView)((ViewGroup)popup()).getChildAt(0);
        assertNotNull(button.getCompoundDrawables()[0]);
        button.performClick();
        assertEquals("false share(\"r\")", dialog().isShowing() + " " + called());
    }

    @Test
    public void popupsShowTheirPagesAndPassOnLinks() {
        // The leading slash of /news is not doubled when joined to the base URL.
        assertEquals(BASE + "news", popup("'displaypopup','url':'/news'"));
        // Links in the popup reach the main page's handler, so refresh reloads the main page.
        follow(popup(), "callback:{'type':'refresh'}");
        assertEquals(1, page().getReloadInvocations());
        assertEquals(BASE + "rooms/6", popup("'roomPopup','roomId':6"));
        assertEquals(BASE + "exhibitors/5", popup("'exhibitorPopup','exhibitorId':5"));
        // Any other link closes the exhibitor popup and opens as a stacked page.
        follow(popup(), "s");
        assertEquals("false s", dialog().isShowing() + " " + page().getLastLoadedUrl());
    }

    @Test
    public void encodedMessagesAreDecodedAndOtherTextIgnored() {
        // A percent-encoded message is decoded and handled. Text that is not JSON is ignored,
        // which leaves a single reload.
        follow(screen().getChildAt(0), "callback:%7B%22type%22%3A%22refresh%22%7D");
        follow(screen().getChildAt(0), "callback:not json");
        assertEquals(1, page().getReloadInvocations());
    }

    @Test
    public void pageEventsReachTheScreen() {
        assertEquals(BASE + "login", send("'login'"));
        send("'initComplete'");
        send("'floorChanged','floor':'2'");
        // 8 is View.GONE: initComplete hides the spinner, and the floor name becomes the title.
        assertEquals("8 2", screen().getChildAt(1).getVisibility() + " " + activity.getTitle());
        send("'upload','callbackFunction':'up'");
        // Delivers the picker result as if a file named f was chosen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("f")));
        assertEquals("up(\"f\")", called());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The scan result is queued before scanning starts, so it is reported as soon as the scan
        // begins.
        scanner.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), null, 0, 0));
        send("'startBeaconTracking'");
        assertEquals("beaconFound(\"00:11:22:33:44:55\")", called());
        send("'stopBeaconTracking'");
        // Stopping removes the callback that start registered.
        assertTrue(scanner.getScanCallbacks().isEmpty());

        send("'receiveSteps','steps':['Up']");
        assertEquals("Up", alert().getItems()[0]);
        send("'showBanner','url':'ad'");
        send("'closeBanners'");
        // The second shown dialog, the banner, is closed, while the filter popup loads its own
        // page.
        assertEquals(BASE + "filter false", popup("'showFilter'") + " " + ShadowDialog.getShownDialogs().get(1).isShowing());

        // details opens t, success pops back to the home page, details opens t again, and loggedIn
        // unwinds to the home page.
        assertEquals("t " + BASE + " t " + BASE, send("'details','url':'t'") + " " + send("'success'") + " " + send("'details','url':'t'") + " " + send("'loggedIn'"));
        // The stored user is the loggedIn message itself.
        assertEquals("{\"type\":\"loggedIn\"}", activity.getSharedPreferences("WebKeys", 0).getString("user", ""));
    }

    @Test
    public void keysAndNotesAreKeptPerKey() {
        // A key that was never set returns empty text before setKey stores 1.
        send("'getKey','key':'a','callbackFunction':'got'");
        assertEquals("got(\"\")", called());
        send("'setKey','key':'a','value':'1'");
        send("'getKey','key':'a','callbackFunction':'got'");
        assertEquals("got(\"1\")", called());

        // A saved plugin note comes back for the same key; profileNotes with the same id starts
        // empty.
        send("'pluginNotes','notesKey':'n','title':'Notes'");
        ((EditText)alert().getView()).setText("Pen");
        ((AlertDialog)dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        send("'profileNotes','publicId':'n','title':'Profile'");
        String profile = ((EditText)alert().getView()).getText() + "";
        send("'pluginNotes','notesKey':'n','title':'Notes'");
        assertEquals(" Notes Pen", profile + " " + alert().getTitle() + " " + ((EditText)alert().getView()).getText());
    }

    @Test
    public void handleShowsOnlyWithItsFeatures() {
        // The bottom-sheet handle is hidden while the flags are at their defaults.
        assertEquals(View.GONE, screen().getChildAt(2).getVisibility());
        // The flag is set before a new page opens. Clicking that page's handle closes the banner
        // and asks the page to open its sheet.
        activity.getSharedPreferences("FeatureFlags", 0).edit().putBoolean("21", true).apply();
        send("'viewimage','url':'a'");
        send("'showBanner','url':'ad'");
        screen().getChildAt(2).performClick();
        assertEquals("false openBottomSheet(false,true)", dialog().isShowing() + " " + called());
    }

    /**
     * Permissions that the map screen requests.
     */
    static final String[] PERMISSIONS = {ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE, INTERNET, ACCESS_WIFI_STATE};

    ShadowApplication app = shadowOf(activity.getApplication());
    ActivityController<HereMaps> maps;

    {
        // Granted for every test; the refusal test denies them again.
        app.grantPermissions(PERMISSIONS);
    }

    MapView map(Intent intent) {
        // Each call builds a new map activity and keeps its controller in maps.
        maps = Robolectric.buildActivity(HereMaps.class, intent.setClass(activity, HereMaps.class)).setup();
        return maps.get().findViewById(R.id.here_map);
    }

    String shown(Intent intent) {
        MapView view = map(intent);
        // Centre, markers and route joined as text so one assertion covers all three.
        return view.center + " " + view.markers + " " + view.route;
    }

    void userKnown() {
        Location location = new Location("gps");
        location.setLatitude(7);
        location.setLongitude(8);
        // A last GPS fix at 7,8, for the user-position options to pick up.
        shadowOf((LocationManager)activity.getSystemService("location")).setLastKnownLocation("gps", location);
    }

    @Test
    public void mapShowsAPlaceOrTheUser() {
        send("'showmap','latitude':'1','longitude':'2'");
        // The place is centred and marked, and there is no route.
        assertEquals("1.0,2.0 [1.0,2.0] null", shown(shadowOf(activity).getNextStartedActivity()));
        userKnown();
        // The user fix centres the map, but no marker is added.
        assertEquals("7.0,8.0 [] null", shown(new Intent().putExtra("startAtUserPos", true)));
    }

    @Test
    public void mapShowsARouteToTheDestination() {
        send("'showdirections','fromlatitude':'1','fromlongitude':'2','tolatitude':'3','tolongitude':'4'");
        Intent route = shadowOf(activity).getNextStartedActivity();
        // No centre; the destination is marked and the route runs from the given start to it.
        assertEquals("null [3.0,4.0] 1.0,2.0 to 3.0,4.0", shown(route));
        userKnown();
        // The same route now starts at the user's fix.
        assertEquals("null [3.0,4.0] 7.0,8.0 to 3.0,4.0", shown(route.putExtra("routeFromUserPosition", true)));
    }

    @Test
    public void mapBackFirstLeavesTheVenueSpace() {
        MapView view = map(new Intent().putExtra("venueId", "v").putExtra("spaceId", "s"));
        String shown = view.venueId + view.spaceId;
        maps.get().onBackPressed();
        // The first back drops the space and keeps the screen open; the second back closes it.
        assertEquals("vs vnull false", shown + " " + view.venueId + view.spaceId + " " + maps.get().isFinishing());
        maps.get().onBackPressed();
        assertTrue(maps.get().isFinishing());
    }

    @Test
    public void mapAsksForPermissionsAndClosesWhenRefused() {
        app.denyPermissions(PERMISSIONS);
        MapView view = map(new Intent().putExtra("lat", 1.0));
        assertArrayEquals(PERMISSIONS, shadowOf(maps.get()).getLastRequestedPermission().requestedPermissions);
        // One -1, meaning denied, in the result shows a toast and closes the screen before the map
        // is ever centred.
        maps.pause().resume().get().onRequestPermissionsResult(130, null, new int[] {0, -1, 0, 0, 0});
        assertEquals("true null", (ShadowToast.getLatestToast() != null && maps.get().isFinishing()) + " " + view.center);
        view = map(new Intent().putExtra("lat", 1.0));
        app.grantPermissions(PERMISSIONS);
        // All zeros grant everything. The map centres at lat 1 with long defaulting to 0, and the
        // pause reaches the map view.
        maps.get().onRequestPermissionsResult(130, null, new int[5]);
        maps.pause();
        assertEquals("1.0,0.0 true", view.center + " " + view.paused);
    }

    @Test
    public void mapFallsBackToAnotherMapAppWithoutArm() {
        // Without an ARM ABI, the native map is skipped and a geo link to the destination opens
        // instead.
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        map(new Intent().putExtra("lat", 5.0).putExtra("destLat", 1.0).putExtra("destLong", 2.0));
        assertEquals("geo:1.0,2.0?q=1.0,2.0 true", shadowOf(maps.get()).getNextStartedActivity().getData() + " " + maps.get().isFinishing());
    }

    String rate(int... taps) throws JSONException {
        // Rendered into an empty form, whose children become the title label and then the star
        // bar.
        StarRatingItem item = new StarRatingItem(new JSONObject("{'title':'Q'}"));
        LinearLayout form = new LinearLayout(activity);
        item.render(activity, activity.getLayoutInflater(), form, 3);
        ViewGroup bar = (ViewGroup)form.getChildAt(1);
        for (int tap : taps)
            bar.getChildAt(tap - 1).performClick();
        String stars = "";
        for (int i = 0; i < 5; i++)
            stars += shadowOf(((ImageView)bar.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.feedback_star_selected ? "*" : "-";
        return ((TextView)form.getChildAt(0)).getText() + " " + item.hasRating() + " " + item.getValue() + " " + stars;
    }

    @Test
    public void aTapOnAStarRatesTheItem() throws JSONException {
        // With no taps the item is unrated and its value is 0.
        assertEquals("Q false 0 -----", rate());
        assertEquals("Q true 4 ****-", rate(4));
        try {
            // A missing title throws before the null inflater or layout is used.
            new StarRatingItem(new JSONObject()).render(activity, null, null, 0);
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void aLowerTapLowersTheRating() throws JSONException {
        // Tapping 4 and then 2 leaves a rating of 2.
        assertEquals("Q true 2 **---", rate(4, 2));
    }
}
