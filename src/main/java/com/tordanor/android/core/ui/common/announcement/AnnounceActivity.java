/*
 * Base type of the announcement screens; getAnnouncementActivityClass returns a subclass.
 */
package com.tordanor.android.core.ui.common.announcement;

import android.app.Activity;

public class AnnounceActivity extends Activity {
}
