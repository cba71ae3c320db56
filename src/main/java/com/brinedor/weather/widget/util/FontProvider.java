/*
 * Creates the light sans-serif typeface once, on first use. The method is synchronized so that
 * threads racing on first use all get the same instance.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

public class FontProvider {
    private static Typeface typeface;

    public static synchronized Typeface getDefault() {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return typeface;
    }
}
