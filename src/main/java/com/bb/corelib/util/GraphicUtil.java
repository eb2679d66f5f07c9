package com.bb.corelib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class GraphicUtil {

    /**
     * The theme's action bar height in pixels, or 0 when the theme defines none.
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Converts dp to whole pixels for the screen's density, truncating: 12 dp at density 1.5 gives
     * 18.
     */
    public static int convertDipToPixels(Context context, int dips) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, metrics);
    }
}
