/*
 * Gives the light sans-serif system family in normal style, created anew on each call.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

/**
 * The typeface of the temperature.
 */
public class FontUtils {
    public static Typeface getTypeface() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
