/*
 * Abstracts stepping between videos of any type E. The listener passed to setLogicListener
 * receives the switched-to video through onVideoSwitch, and either direction's name may be null.
 */
package com.tordanor.android.core.media.videoswitcher;

import android.support.annotation.Nullable;

/**
 * Steps the player to the previous or next video and names them.
 */
public interface VideoSwitcherLogic<E> {
    void setLogicListener(VideoSwitchListener<E> videoSwitchListener);

    E getCurrentVideo();

    void switchVideoUp();

    void switchVideoDown();

    @Nullable
    String getNameVideoUp();

    @Nullable
    String getNameVideoDown();

    interface VideoSwitchListener<E> {
        void onVideoSwitch(E video);
    }
}
