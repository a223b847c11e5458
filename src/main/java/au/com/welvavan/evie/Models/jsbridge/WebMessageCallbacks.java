/*
 * Callbacks that page messages are dispatched to, one per message type. The JSON variants receive
 * the whole message object; the rest receive only the fields they name. WebContent implements them
 * for its own page and for popups that share its handler.
 */
package au.com.welvavan.evie.Models.jsbridge;

import org.json.JSONObject;

public interface WebMessageCallbacks {

    void onLogin(JSONObject json);
    void onRefresh();
    void onDetails(JSONObject json);
    void onUpload(JSONObject json);
    void onLoggedIn(JSONObject json);
    void onSuccess();
    void onCancel();
    void onShowBanner(JSONObject json);
    void onShowFilter();
    void onStartBeaconTracking();
    void onStopBeaconTracking();
    void onFloorChanged(JSONObject json);
    void onReceiveSteps(JSONObject json);
    void onInitComplete();
    void onCloseBanners();
    void onPluginNotes(String notesKey, String title);
    void onProfileNotes(String publicId, String title);
    void onGetKey(String key, String callbackFunction);
    void onSetKey(String key, String value);
    void onSheetButton(String callback, String reference);
}
