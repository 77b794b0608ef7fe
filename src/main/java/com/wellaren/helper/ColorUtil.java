/*
 * Chooses black or white for text or icons drawn on a given colour.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtil
{
    /** White or black, whichever reads better on the colour. */
    public static int contrastColor(int color)
    {
        // This is a weighted sum of the 0–255 channels. White gives 255, so black; pure blue gives
        // about 29, so white; grey 128 is not above 128, so white.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 128 ? Color.BLACK : Color.WHITE;
    }
}
