/*
 * Theme and color helpers for TV boxes; UtilsStb16 reuses the color lookup.
 */
package com.tordanor.android.stb.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.tordanor.android.R;

public final class UtilsStb {
    private UtilsStb() {
    }

    public static void refreshTheme(Context context) {
        context.setTheme(R.style.ThemeStb);
    }

    /**
     * The android:textColorHighlight of the context's theme.
     */
    public static int getHighlightedTextColor(Context context) {
        // Reads one attribute of the context's current theme, so the result follows the last
        // setTheme. A theme without the attribute gives transparent.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.textColorHighlight});
        try {
            return attributes.getColor(0, Color.TRANSPARENT);
        } finally {
            // recycle runs in finally, so the array is returned even if getColor throws.
            attributes.recycle();
        }
    }
}
