/*
 * Chooses black or white to stand out against a given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** White on a dark colour, black on a light one. */
    public static int getContrastColor(int color) {
        // Weights red, green and blue by 0.299, 0.587 and 0.114, giving 0 to 255. Pure yellow
        // gives about 226, which is above 150, so the result is black.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 150 ? Color.BLACK : Color.WHITE;
    }
}
