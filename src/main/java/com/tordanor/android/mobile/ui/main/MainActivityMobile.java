/*
 * The phone's main screen, returned by getMainActivityClass outside television mode.
 */
package com.tordanor.android.mobile.ui.main;

import android.app.Activity;

public class MainActivityMobile extends Activity {
}
