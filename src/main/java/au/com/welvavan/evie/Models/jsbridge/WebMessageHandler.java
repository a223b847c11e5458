/*
 * Routes JSON messages posted from web content to app behaviour. handleMessage parses a message
 * and first forwards state and UI events to the WebMessageCallbacks listener. Then, only when the
 * context is a MainNavigator, it runs navigation and device actions such as opening content, web
 * pages, maps, calls, dialogs and bottom sheets. Last, it checks for a display-popup request.
 * Messages that arrive as "callback:" URLs enter through handleCallback. A message that fails is
 * URL-decoded and retried once. Bottom-sheet buttons get ButtonCallback objects that hold this
 * handler, the button's callback name and the sheet reference.
 */
package au.com.welvavan.evie.Models.jsbridge;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import au.com.welvavan.evie.Core.ArgumentBundle;
import au.com.welvavan.evie.Core.Navigator;
import au.com.welvavan.evie.Core.activities.MainNavigator;
import au.com.welvavan.evie.Models.ActionLauncher;
import au.com.welvavan.evie.Models.NativePopupData;
import au.com.welvavan.evie.Models.ServerConfig;
import au.com.welvavan.evie.Views.BottomSheetMenu;
import au.com.welvavan.evie.Views.ExhibitorPopupDialog;
import au.com.welvavan.evie.Views.NativePopupDialog;
import au.com.welvavan.evie.Views.RoomPopupDialog;
import au.com.welvavan.evie.fragments.MessageThread;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebMessageHandler {

    /**
     * fragment is what a plain navigateback pops, and context decides whether the action chain
     * runs at all.
     */
    Fragment fragment;
    Context context;
    /**
     * Navigation position of the screen hosting the web content; actions open new screens either
     * here or at position + 1.
     */
    int position;
    WebMessageCallbacks listener;

    public WebMessageHandler(Context context, int position, Fragment fragment, WebMessageCallbacks inListener) {

        this.context = context;
        this.position = position;
        this.listener = inListener;
        this.fragment = fragment;
    }


    /**
     * Parses and dispatches one message. isFirstAttempt is true for a raw message; on a
     * JSONException it allows one URL-decoded retry with false, so a message is handled at most
     * twice.
     */
    public void handleMessage(String message, boolean isFirstAttempt) {

        JSONObject jsonObject = null;

        // Used by actions that push a new screen. For example, with position 2, profiles and
        // external web open at 3, while content and embedded web use 2.
        int navNextPosition = position + 1;

        try {

            jsonObject = new JSONObject(message);

            // A message without a "type" key throws here and goes straight to the decode-and-retry
            // path.
            String type = jsonObject.getString("type");


            // Listener events. None of these types appear in the action chain below, so a message
            // takes at most one branch across both chains.
            if (type.equals("login")) {

                listener.onLogin(jsonObject);
            }

            else if (type.equals("refresh")) {
                listener.onRefresh();
            }

            else if (type.equals("details")) {

                listener.onDetails(jsonObject);
            }

            else if (type.equals("upload")) {

                listener.onUpload(jsonObject);
            }

            else if (type.equals("loggedin") || type.equals("loggedIn")) {

                listener.onLoggedIn(jsonObject);
            }

            else if (type.equals("success")) {

                listener.onSuccess();
            }

            else if (type.equals("cancelled") || type.equals("cancel")) {

                listener.onCancel();
            }

            else if (type.equals("showBanner")) {

                listener.onShowBanner(jsonObject);
            }

            else if (type.equals("showFilter")) {

                listener.onShowFilter();
            }

            else if (type.equals("startBeaconTracking")) {

                listener.onStartBeaconTracking();
            }

            else if (type.equals("stopBeaconTracking")) {

                listener.onStopBeaconTracking();
            }

            else if (type.equals("showScheduleView")) {

                // showScheduleView is forwarded through onShowBanner with the full message,
                // exactly as showBanner is.
                listener.onShowBanner(jsonObject);
            }

            else if (type.equals("floorChanged")) {

                listener.onFloorChanged(jsonObject);
            }

            else if (type.equals("receiveSteps")) {

                listener.onReceiveSteps(jsonObject);
            }

            else if (type.equals("initComplete")) {

                listener.onInitComplete();
            }

            else if (type.equals("closeBanners")) {

                listener.onCloseBanners();
            }



            // Actions
            if (context instanceof MainNavigator) {

                // Actions need a MainNavigator to navigate. With any other context they are
                // skipped silently, and only the popup check runs.
                MainNavigator navigationContext = (MainNavigator)context;

                if (type.equals("content")) {

                    // templateId and moduleId are required; if either is missing, JSONException is
                    // thrown before any navigation.
                    int templateId = jsonObject.getInt("templateId");
                    int moduleId = jsonObject.getInt("moduleId");

                    // Extract arguments, if any
                    String argumentByteArrayEncoded = "";
                    ArgumentBundle args = null;

                    if (jsonObject.has("arguments")) {

                        argumentByteArrayEncoded = jsonObject.getString("arguments");
                    }

                    // The "arguments" value is a JSON string that Gson turns into an
                    // ArgumentBundle. A parse failure is swallowed, and the content opens with
                    // null arguments.
                    try {
                        if (!TextUtils.isEmpty(argumentByteArrayEncoded)) {

                            Gson gson = new Gson();

                            args = gson.fromJson(argumentByteArrayEncoded, ArgumentBundle.class);
                        }
                    } catch(Exception exc) {
                    }

                    // Content opens at the current position, not at navNextPosition.
                    Navigator.navigateToContent(navigationContext, navigationContext, templateId, moduleId, args, position, 0);
                }

                else if (type.equals("embeddedweb") || type.equals("embeddedWeb")) {

                    // A missing title or url falls back to an empty string instead of failing.
                    String title = "";
                    String url = "";

                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    if (jsonObject.has("url")) {
                        url = jsonObject.getString("url");
                    }

                    ActionLauncher.openEmbeddedWeb(navigationContext, title, url, position);
                }

                else if (type.equals("profilegeneric")) {

                    String profileId = "";
                    String forceNative = "0";

                    if (jsonObject.has("profileId")) {
                        profileId = jsonObject.getString("profileId");
                    }
                    if (jsonObject.has("forceNative")) {
                        forceNative = jsonObject.getString("forceNative");
                    }

                    // forceNative is true only for the exact string "1"; a missing key or any
                    // other value gives false.
                    navigationContext.openProfile(navigationContext, profileId, navNextPosition, forceNative.equals("1"));
                }

                else if (type.equals("externalweb") || type.equals("externalWeb")) {

                    String url = "";

                    if (jsonObject.has("url")) {
                        url = jsonObject.getString("url");
                    }

                    // Unlike embedded web, external web opens one position further on.
                    ActionLauncher.openExternalWeb(navigationContext, navNextPosition, 2, url, "");
                }

                else if (type.equals("showmap")) {

                    String latitude = "";
                    String longitude = "";

                    if (jsonObject.has("latitude")) {
                        latitude = jsonObject.getString("latitude");
                    }
                    if (jsonObject.has("longitude")) {
                        longitude = jsonObject.getString("longitude");
                    }

                    ActionLauncher.showMap(navigationContext, latitude, longitude);
                }

                else if (type.equals("callnumber")) {

                    String phonenumber = "";

                    if (jsonObject.has("phonenumber")) {
                        phonenumber = jsonObject.getString("phonenumber");
                    }

                    ActionLauncher.callNumber(navigationContext, phonenumber);
                }

                else if (type.equals("email")) {

                    String email = "";

                    if (jsonObject.has("email")) {
                        email = jsonObject.getString("email");
                    }

                    ActionLauncher.sendEmail(navigationContext, email);
                }

                else if (type.equals("messagethread")) {

                    String publicProfileID = "";

                    MessageThread frag = new MessageThread();

                    // Unlike the other actions, a missing publicprofileid ends handleMessage here.
                    // No fragment starts, and the final popup check is skipped.
                    try {
                        publicProfileID = jsonObject.getString("publicprofileid");
                        frag.setPublicProfileId(publicProfileID);

                    } catch (JSONException e) {
                        return;
                    }

                    navigationContext.startFragment(frag, 1001, true);
                }

                else if (type.equals("showdirections")) {

                    String fromLatitude = "";
                    String fromLongitude = "";
                    String toLatitude = "";
                    String toLongitude = "";

                    if (jsonObject.has("fromlatitude")) {
                        fromLatitude = jsonObject.getString("fromlatitude");
                    }
                    if (jsonObject.has("fromlongitude")) {
                        fromLongitude = jsonObject.getString("fromlongitude");
                    }
                    if (jsonObject.has("tolatitude")) {
                        toLatitude = jsonObject.getString("tolatitude");
                    }
                    if (jsonObject.has("tolongitude")) {
                        toLongitude = jsonObject.getString("tolongitude");
                    }

                    // With no start point, only the destination is shown on a map: if fromlatitude
                    // and fromlongitude are both absent, tolatitude/tolongitude are shown. If just
                    // one of the two is present, directions are still requested.
                    if (TextUtils.isEmpty(fromLatitude) && TextUtils.isEmpty(fromLongitude)) {
                        ActionLauncher.showMap(navigationContext, toLatitude, toLongitude);
                    }
                    else {
                        ActionLauncher.showDirections(navigationContext, fromLatitude, fromLongitude, toLatitude, toLongitude);
                    }
                }

                else if (type.equals("viewimage")) {

                    String imageurl = "";

                    if (jsonObject.has("url")) {
                        imageurl = jsonObject.getString("url");
                    }

                    navigationContext.showImage(imageurl);
                }

                else if (type.equals("nativepopup")) {

                    NativePopupData popupData = new NativePopupData();
                    // The dialog opens only when load accepts the "data" object; a missing "data"
                    // key throws JSONException instead.
                    if (popupData.load(jsonObject.getJSONObject("data"))) {

                        // Extract arguments, if any
                        String argumentByteArrayEncoded = "";
                        ArgumentBundle args = null;

                        if (jsonObject.has("arguments")) {

                            argumentByteArrayEncoded = jsonObject.getString("arguments");
                        }

                        try {
                            if (!TextUtils.isEmpty(argumentByteArrayEncoded)) {

                                Gson gson = new Gson();

                                args = gson.fromJson(argumentByteArrayEncoded, ArgumentBundle.class);
                            }
                        } catch(Exception exc) {
                        }

                        // Arguments are parsed the same way as for content and may be null.
                        NativePopupDialog dialog = new NativePopupDialog(navigationContext, navigationContext, popupData);
                        dialog.setArguments(args);
                        dialog.show();
                    }
                }

                else if (type.equals("navigateback")) {

                    boolean rootNav = false;

                    if (jsonObject.has("toroot")) {
                        // Only the string "1" pops to the root; any other value pops just the
                        // hosting fragment.
                        rootNav = jsonObject.getString("toroot").equals("1");
                    }

                    if (rootNav) {
                        navigationContext.popToRoot();
                    }
                    else {
                        navigationContext.popBackStack(fragment);
                    }
                }

                else if (type.equals("bottomSheet")) {
                    showBottomSheet(jsonObject);
                }

                else if (type.equals("exhibitorPopup") && context instanceof MainNavigator) {
                    int exhibitorId = jsonObject.getInt("exhibitorId");
                    ExhibitorPopupDialog popup = new ExhibitorPopupDialog(navigationContext, navigationContext, exhibitorId);
                    popup.show();
                }

                else if (type.equals("roomPopup") && context instanceof MainNavigator) {
                    int roomId = jsonObject.getInt("roomId");
                    RoomPopupDialog popup = new RoomPopupDialog(navigationContext, navigationContext, roomId);
                    popup.show();
                }

                else if (type.equals("pluginNotes")) {
                    // Both string fields are required. If one is missing, JSONException is thrown
                    // and the listener is not called; the same holds for profileNotes, getKey and
                    // setKey below.
                    listener.onPluginNotes(jsonObject.getString("notesKey"), jsonObject.getString("title"));
                }

                else if (type.equals("profileNotes")) {
                    listener.onProfileNotes(jsonObject.getString("publicId"), jsonObject.getString("title"));
                }

                else if (type.equals("getKey")) {
                    listener.onGetKey(jsonObject.getString("key"), jsonObject.getString("callbackFunction"));
                }

                else if (type.equals("setKey")) {
                    listener.onSetKey(jsonObject.getString("key"), jsonObject.getString("value"));
                }
            }


            // Runs for every message that got this far, whatever its type. showPopup acts only on
            // displaypopup.
            showPopup(jsonObject);
        }
        catch(JSONException exc) {

            // Any JSONException from the try block lands here, not only a parse failure. On the
            // first attempt the message is URL-decoded (for example "%7B" becomes "{") and handled
            // once more with isFirstAttempt false. A second failure is dropped silently.
            if (isFirstAttempt) {

                // Original message might need to be URL decoded
                try {
                    String decodedMessage = URLDecoder.decode(message, "UTF-8");

                    handleMessage(decodedMessage, false);
                    // Returning right after the retry keeps the failed attempt from doing anything
                    // else.
                    return;
                }
                catch(UnsupportedEncodingException exc2) {
                }
            }
        }
    }

    /**
     * Builds and shows a bottom-sheet menu from "reference" and a "buttons" array. Each button
     * needs "title", "icon" and "callback". The numeric icon becomes a file name, so icon 4 gives
     * "bi_4.png". A missing key throws JSONException to the caller before the menu is shown; in
     * handleMessage that leads to the decode-and-retry path.
     */
    public void showBottomSheet(JSONObject jsonObject) throws JSONException {
        BottomSheetMenu menu = BottomSheetMenu.create(context);
        String reference = jsonObject.getString("reference");
        JSONArray buttons = jsonObject.getJSONArray("buttons");
        for (int i = 0; i < buttons.length(); i++) {
            JSONObject button = buttons.getJSONObject(i);
            String callback = button.getString("callback");
            menu.addItem(button.getString("title"), "bi_" + button.getInt("icon") + ".png", new ButtonCallback(this, callback, reference));
        }
        menu.show();
    }

    /**
     * For a URL starting with "callback:", handles the rest as a fresh message and returns true.
     * For example, "callback:{"type":"refresh"}" dispatches a refresh. Any other URL returns false
     * and is left to the caller.
     */
    public boolean handleCallback(String url) {

        if (url.startsWith("callback:")) {

            handleMessage(url.substring("callback:".length()), true);

            return true;
        }

        return false;
    }

    /**
     * Opens a WebPopup for "displaypopup" messages. A URL that does not start with "http" is taken
     * as relative to the server base: "/news/1" loses its leading slash and becomes base URL +
     * "news/1". Every exception, including a missing "url", is swallowed.
     */
    public void showPopup(JSONObject jsonObject) {
        try {
            String type = jsonObject.getString("type");
            if (type.equals("displaypopup")) {
                String url = jsonObject.getString("url");
                if (!url.startsWith("http")) {
                    if (url.startsWith("/")) {
                        url = url.substring(1);
                    }
                    url = ServerConfig.getBaseUrl() + url;
                }
                new WebPopup(this, context, url, false);
            }
        }
        catch (Exception exc) {
            return;
        }
    }
}
