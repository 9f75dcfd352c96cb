package net.jallanor.util.util;

import android.content.Context;

/**
 * Converts dp to pixels with the display density.
 */
public class DpDx {

    private float mDensity;

    public DpDx(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel, e.g. 20 dp at density 2.625 gives 53.
     */
    public int dpToDx(int dp) {
        return (int) (dp * mDensity + 0.5f);
    }
}
