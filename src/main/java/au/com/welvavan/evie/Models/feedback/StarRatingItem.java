/*
 * Adds a star rating bar to a feedback form after the base item renders, then reports whether a
 * star was picked and returns the bar's data as the answer. render must run before hasRating or
 * getValue, because the bar is only created there.
 */
package au.com.welvavan.evie.Models.feedback;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import au.com.welvavan.evie.Models.DensityUtils;
import au.com.welvavan.evie.Views.StarRatingBar;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.myappzone.happenings.R;

public class StarRatingItem extends FeedbackItem{

    private StarRatingBar ratingBar;

    public StarRatingItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void render(Context context, LayoutInflater layoutInflater, LinearLayout layout, int index) throws JSONException {
        super.render(context, layoutInflater, layout, index);

        ratingBar = new StarRatingBar(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(100, context));

        ratingBar.setLayoutParams(params);

        // The item's index goes to the bar along with the normal and selected star drawables and a
        // fixed background colour.
        ratingBar.setup(R.drawable.feedback_star, R.drawable.feedback_star_selected, index, Color.parseColor("#EEEEEE"));

        ratingBar.build();

        layout.addView(ratingBar);
    }

    @Override
    public boolean hasRating() {
        // A selected index of zero or below counts as no rating.
        return ratingBar.getSelectedIndex() > 0;
    }

    @Override
    public String getValue() {
        return ratingBar.getData();
    }
}
