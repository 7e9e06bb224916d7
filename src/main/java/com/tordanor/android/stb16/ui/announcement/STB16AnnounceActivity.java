/*
 * TV box announcement screen at platform level 16, per ApplicationTordanorTest.
 */
package com.tordanor.android.stb16.ui.announcement;

import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;

public class STB16AnnounceActivity extends AnnounceActivity {
}
