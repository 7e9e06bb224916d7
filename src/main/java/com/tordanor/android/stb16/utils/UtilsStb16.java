/*
 * Applies the level-16 TV box theme and reads its highlight through UtilsStb, so both TV variants
 * resolve the color the same way.
 */
package com.tordanor.android.stb16.utils;

import android.content.Context;

import com.tordanor.android.R;
import com.tordanor.android.stb.utils.UtilsStb;

public final class UtilsStb16 {
    private UtilsStb16() {
    }

    public static void refreshTheme(Context context) {
        context.setTheme(R.style.ThemeStb16);
    }

    public static int getHighlightedTextColor(Context context) {
        return UtilsStb.getHighlightedTextColor(context);
    }
}
