// DP: dp to pixel conversion.
package com.belrovik.oneconference.helper;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels, rounded to the nearest pixel: 30 dp at density 3
 * is 90 px.
 */
public class DP {

    public static int dpToPixel(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
