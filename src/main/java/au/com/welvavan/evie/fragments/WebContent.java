/*
 * Fragment that shows one server page in a web view, with a loading spinner and a bottom-sheet
 * handle above it. Link loads go to a message handler that decodes page messages and calls the
 * methods here. Those methods navigate through the hosting MainNavigator, open popups and banners,
 * store keys and notes in private preferences, scan for beacons, and return results to the page by
 * calling named JavaScript functions. onCreateView must run before any callback, because it
 * creates the web view and handler they use. The url, title and position come from the arguments
 * set by create.
 */
package au.com.welvavan.evie.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import au.com.welvavan.evie.Core.activities.MainNavigator;
import au.com.welvavan.evie.Models.ActionLauncher;
import au.com.welvavan.evie.Models.ServerConfig;
import au.com.welvavan.evie.Models.jsbridge.BottomSheetHandle;
import au.com.welvavan.evie.Models.jsbridge.SheetListener;
import au.com.welvavan.evie.Models.jsbridge.WebMessageCallbacks;
import au.com.welvavan.evie.Models.jsbridge.WebMessageHandler;
import au.com.welvavan.evie.Models.jsbridge.WebPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebContent extends Fragment implements WebMessageCallbacks, SheetListener {

    /**
     * Stack position from the arguments, passed on to pages opened from here.
     */
    private int position;
    private WebView webView;
    private ProgressBar progressBar;
    private WebMessageHandler handler;
    /**
     * Banners opened by this page, kept so that closeBanners or opening the sheet can dismiss all
     * of them.
     */
    private List<WebPopup> banners = new ArrayList<WebPopup>();
    /**
     * Name of the page function that receives the picked file; stored before the picker starts.
     */
    private String uploadCallback;
    /**
     * Each scan result reaches the page as beaconFound with the device address as a quoted string.
     * stopScan must receive this same object to stop it.
     */
    private ScanCallback beaconScan = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            callPage("beaconFound", result.getDevice().getAddress());
        }
    };

    /**
     * Values go into fragment arguments, which are kept when the fragment is re-created, unlike
     * plain fields.
     */
    public static WebContent create(String url, String title, int position) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putInt("position", position);
        WebContent fragment = new WebContent();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        FrameLayout layout = new FrameLayout(activity);

        webView = new WebView(activity);
        // Page scripts, and the functions callPage invokes, need JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // handler is created further down. No link can arrive before then, because loadUrl
                // runs last.
                return handler.handleCallback(url);
            }
        });
        layout.addView(webView);

        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        progressBar = new ProgressBar(activity);
        // Child order is web view, spinner, handle, so each later view draws on top of the earlier
        // ones.
        layout.addView(progressBar, wrap, wrap);

        ImageView handle = new ImageView(activity);
        layout.addView(handle, new FrameLayout.LayoutParams(wrap, wrap, Gravity.BOTTOM | Gravity.END));
        // Given the web view, the handle image and this fragment as its sheet listener.
        new BottomSheetHandle(activity, webView, handle, this);

        // Read before the handler is built, so pages opened from here share this position.
        position = getArguments().getInt("position");
        handler = new WebMessageHandler(activity, position, this, this);

        String title = getArguments().getString("title");
        // A null or empty title, as used for most stacked pages, leaves the activity title
        // unchanged.
        if (!TextUtils.isEmpty(title)) {
            activity.setTitle(title);
        }

        // Loaded last, so the views and the handler exist before the first link callback.
        webView.loadUrl(getArguments().getString("url"));
        return layout;
    }

    private MainNavigator navigator() {
        // Requires the fragment to be hosted by MainNavigator; any other activity gives
        // ClassCastException.
        return (MainNavigator)getActivity();
    }

    private SharedPreferences keys() {
        // Keys set by pages share this private file with the stored logged-in user.
        return getActivity().getSharedPreferences("WebKeys", Context.MODE_PRIVATE);
    }

    private void callPage(String function, String argument) {
        // JSONObject.quote escapes the argument and wraps it in quotes, so the page receives a
        // string literal; callPage("got", "1") runs got("1").
        webView.evaluateJavascript(function + "(" + JSONObject.quote(argument) + ")", null);
    }

    public void onLogin(JSONObject json) {
        // Loads the login page in place instead of stacking a new page.
        webView.loadUrl(ServerConfig.getBaseUrl() + "login");
    }

    public void onRefresh() {
        webView.reload();
    }

    public void onDetails(JSONObject json) {
        // Opens at this page's position; missing fields become empty strings.
        ActionLauncher.openEmbeddedWeb(navigator(), json.optString("title"), json.optString("url"), position);
    }

    public void onUpload(JSONObject json) {
        uploadCallback = json.optString("callbackFunction");
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A cancelled pick is ignored. Otherwise the chosen URI is passed as a string to the
            // stored callback, so picking f runs up("f").
            callPage(uploadCallback, String.valueOf(data.getData()));
        }
    }

    public void onLoggedIn(JSONObject json) {
        // The whole message is saved under user before the stack unwinds to the home page.
        keys().edit().putString("user", json.toString()).apply();
        navigator().popToRoot();
    }

    public void onSuccess() {
        // Both success and cancel close this page, or the whole activity when this page is the
        // root.
        navigator().popBackStack(this);
    }

    public void onCancel() {
        navigator().popBackStack(this);
    }

    public void onShowBanner(JSONObject json) {
        // Each banner is tracked so that a later close can find it.
        banners.add(new WebPopup(handler, getActivity(), json.optString("url"), true));
    }

    public void onCloseBanners() {
        // Everything is dismissed and then the list is cleared, so a second close does nothing.
        for (WebPopup banner : banners) {
            banner.dismiss();
        }
        banners.clear();
    }

    public void onShowFilter() {
        // The filter popup is not tracked, so closeBanners leaves it open.
        new WebPopup(handler, getActivity(), ServerConfig.getBaseUrl() + "filter", false);
    }

    public void onStartBeaconTracking() {
        // Uses the same callback object that stop passes, so the scanner can match the two calls.
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(beaconScan);
    }

    public void onStopBeaconTracking() {
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(beaconScan);
    }

    public void onFloorChanged(JSONObject json) {
        // The floor name replaces the activity title.
        getActivity().setTitle(json.optString("floor"));
    }

    public void onReceiveSteps(JSONObject json) {
        JSONArray steps = json.optJSONArray("steps");
        // A missing steps array gives an empty list; optString turns any non-string entry into
        // text.
        String[] items = new String[steps == null ? 0 : steps.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = steps.optString(i);
        }
        // With a null listener, tapping a step only closes the list.
        new AlertDialog.Builder(getActivity()).setItems(items, null).show();
    }

    public void onInitComplete() {
        // The spinner stays until the page reports that it is ready.
        progressBar.setVisibility(View.GONE);
    }

    public void onProfileNotes(String publicId, String title) {
        // The prefix keeps profile notes apart from plugin notes that use the same key, so profile
        // n and plugin note n are stored separately.
        onPluginNotes("profile_" + publicId, title);
    }

    public void onPluginNotes(final String notesKey, String title) {
        // Notes are kept in their own file, apart from the WebKeys store.
        final SharedPreferences notes = getActivity().getSharedPreferences("Notes", Context.MODE_PRIVATE);
        final EditText editText = new EditText(getActivity());
        // The editor opens with the saved text for this key, or empty if none is saved.
        editText.setText(notes.getString(notesKey, ""));

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved only on Save; Cancel discards the edit.
                        notes.edit().putString(notesKey, editText.getText().toString()).apply();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void onGetKey(String key, String callbackFunction) {
        // A key that was never set returns empty text, so the first getKey runs got("").
        callPage(callbackFunction, keys().getString(key, ""));
    }

    public void onSetKey(String key, String value) {
        keys().edit().putString(key, value).apply();
    }

    public void onSheetButton(String callback, String reference) {
        // The reference is passed back as a quoted string, for example share("r").
        callPage(callback, reference);
    }

    public void onSheetOpened() {
        // Opening the sheet dismisses every tracked banner.
        onCloseBanners();
    }
}
