/*
 * TV box first screen at platform level 16, per ApplicationTordanorTest.
 */
package com.tordanor.android.stb16.ui;

import android.app.Activity;

public class InitStb16Activity extends Activity {
}
