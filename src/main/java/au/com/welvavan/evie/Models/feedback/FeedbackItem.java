/*
 * Base for one feedback form entry built from a JSON object. render adds a title label to the
 * form, and subclasses extend it with their input and report whether the entry was answered and
 * its value.
 */
package au.com.welvavan.evie.Models.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedbackItem {

    protected JSONObject jsonObject;

    public FeedbackItem(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void render(Context context, LayoutInflater layoutInflater, LinearLayout layout, int index) throws JSONException {
        TextView title = new TextView(context);
        // getString throws JSONException when title is missing, before any view is added to the
        // layout.
        title.setText(jsonObject.getString("title"));
        layout.addView(title);
    }

    public abstract boolean hasRating();

    public abstract String getValue();
}
