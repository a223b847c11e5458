/*
 * Horizontal row of five equal-width star images. Tapping star n highlights stars 1 to n and
 * stores n as the rating. setup must run before build, because build reads the unselected star
 * image.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class StarRatingBar extends LinearLayout {

    private int starRes;
    private int selectedStarRes;
    /**
     * 0 means no star has been tapped yet.
     */
    private int selectedIndex = 0;

    public StarRatingBar(Context context) {
        super(context);
    }

    public void setup(int starRes, int selectedStarRes, int tag, int backgroundColor) {
        this.starRes = starRes;
        this.selectedStarRes = selectedStarRes;
        setTag(tag);
        setBackgroundColor(backgroundColor);
    }

    public void build() {
        for (int i = 0; i < 5; i++) {
            ImageView star = new ImageView(getContext());
            star.setImageResource(starRes);
            star.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // The index is looked up at click time, so tapping the first child gives a
                    // rating of 1.
                    select(indexOfChild(view) + 1);
                }
            });
            // Zero width with weight 1 splits the row into five equal parts.
            addView(star, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void select(int count) {
        // Every star is redrawn, so a lower tap lowers the rating: tapping 4 then 2 leaves stars 1
        // and 2 selected and resets stars 3 to 5.
        selectedIndex = count;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView)getChildAt(i)).setImageResource(i < count ? selectedStarRes : starRes);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getData() {
        // The rating as text, "0" while unrated.
        return String.valueOf(selectedIndex);
    }
}
