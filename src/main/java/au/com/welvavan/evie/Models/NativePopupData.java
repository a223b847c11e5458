/*
 * Holds popup fields parsed from JSON. load rejects data that lacks a title or a message, and
 * otherwise fills all five fields.
 */
package au.com.welvavan.evie.Models;

import org.json.JSONObject;

public class NativePopupData {

    public String title;
    public String message;
    public String button;
    public int templateId;
    public int moduleId;

    public boolean load(JSONObject data) {

        // has() only checks that the key is present, so an empty title still passes. On rejection,
        // earlier field values are left untouched.
        if (!data.has("title") || !data.has("message")) {
            return false;
        }

        title = data.optString("title");
        message = data.optString("message");
        // Optional fields: button defaults to empty text and the ids default to 0, and templateId
        // 0 means NativePopupDialog adds no action button.
        button = data.optString("button");
        templateId = data.optInt("templateId");
        moduleId = data.optInt("moduleId");
        return true;
    }
}
