/*
 * Converts dp to physical pixels, rounded to the nearest pixel; 10 dp at density 1.5 gives 15.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
