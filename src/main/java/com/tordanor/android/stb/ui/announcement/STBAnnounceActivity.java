/*
 * TV box announcement screen above platform level 16, per ApplicationTordanorTest.
 */
package com.tordanor.android.stb.ui.announcement;

import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;

public class STBAnnounceActivity extends AnnounceActivity {
}
