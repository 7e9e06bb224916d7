/*
 * Applies the phone theme. Views already inflated keep their old styling.
 */
package com.tordanor.android.mobile.utils;

import android.content.Context;

import com.tordanor.android.R;

public final class UtilsMobile {
    private UtilsMobile() {
    }

    public static void refreshTheme(Context context) {
        context.setTheme(R.style.ThemeMobile);
    }
}
