/*
 * Converts the display's pixel width and height to dp by dividing by density; for example, 1080 px
 * at density 3.0 gives 360 dp.
 */
package com.ellevio.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in dp, as AdManView sizes an interstitial.
 */
public class MZDisplayUtil {

    public static float getScreenWidthInDPs(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    public static float getScreenHeightInDPs(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density;
    }
}
