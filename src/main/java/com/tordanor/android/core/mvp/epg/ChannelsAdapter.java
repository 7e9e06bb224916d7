/*
 * Lets EPG page requests read channels by position without a concrete list class. A position can
 * yield null.
 */
package com.tordanor.android.core.mvp.epg;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.TVChannel;

/**
 * The EPG screen's channel list, as the page requests read it.
 */
public interface ChannelsAdapter {
    int getItemCount();

    @Nullable
    TVChannel getChannelByAdapterPosition(int position);
}
