/*
 * The phone's announcement screen, returned by getAnnouncementActivityClass.
 */
package com.tordanor.android.mobile.ui.announcement;

import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;

public class MobAnnounceActivity extends AnnounceActivity {
}
