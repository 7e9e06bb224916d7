/*
 * Steps through paged videos one at a time, moving up or down from a current video held here and
 * wrapping between the first and the last page. Each switch finds the current video's page in the
 * VideoPagingKeeper and picks the neighbouring element, either inside that page or at the edge of
 * the adjacent page. It then requests the pages on both sides through the OnLoadListener and
 * reports the video to the switch listener. The name lookups walk to the same neighbours without
 * changing the current video. A keeper must be set before any switch, name lookup or listener
 * registration, since all of them dereference it.
 */
package com.tordanor.android.core.ui.common.pagination.mediaplayer;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.ui.common.pagination.DataLoader;

import java.util.List;

public class VideoPagingSwitcherLogic<E extends MediaObject, C> implements VideoSwitcherLogic<E>,
        DataLoader {
    private E currentVideo;
    private VideoSwitcherLogic.VideoSwitchListener<E> videoSwitchListener;
    private VideoPagingKeeper<E, C> dataKeeper;
    private OnLoadListener loadEvent;

    public VideoPagingSwitcherLogic(E currentVideo) {
        this.currentVideo = currentVideo;
    }

    public void setDataKeeper(VideoPagingKeeper<E, C> dataKeeper) {
        this.dataKeeper = dataKeeper;
    }

    @Override
    public void setLogicListener(VideoSwitcherLogic.VideoSwitchListener<E> videoSwitchListener) {
        this.videoSwitchListener = videoSwitchListener;
    }

    @Override
    public E getCurrentVideo() {
        return currentVideo;
    }

    @Override
    public void switchVideoUp() {

        // With the page 0 fallback, page 0 may lack the video; indexOf then gives -1, which
        // becomes -2 below, so the switch crosses to the previous page.
        int pageNum = dataKeeper.getElementPageNum(currentVideo);
        Log.d("keeper", " switchVideoUp pageNum " + pageNum  + " currentVideo " + currentVideo.getMediaId() + " " + dataKeeper.getPageCount());

        List<E> page = dataKeeper.getPageByNum(pageNum);

        // A null page, either not loaded or from an empty keeper, leaves the current video
        // unchanged and sends neither load requests nor a switch notice.
        if (page != null) {
            int videoIndexInPage = page.indexOf(currentVideo);
            videoIndexInPage--;

            if (videoIndexInPage >= 0) {
                currentVideo = page.get(videoIndexInPage);
            } else {
                pageNum--;
                // Example with 4 pages: moving up from the first item of page 0 lands on the last
                // item of page 3.
                if (pageNum < 0) pageNum = dataKeeper.getPageCount() - 1;
                page = dataKeeper.getPageByNum(pageNum);
                if (page != null) {
                    videoIndexInPage = page.size() - 1;
                    currentVideo = page.get(videoIndexInPage);
                } else {
                    // The current video stays unchanged, yet the requests below name only the
                    // pages around this missing page and not the page itself, and the listener is
                    // still told of the unchanged video.
                    Log.e("keeper", " page " + pageNum + " isn't load yet ");
                }
            }

            generateLoadPageEvent(pageNum);

            if (videoSwitchListener != null) videoSwitchListener.onVideoSwitch(currentVideo);
        }
    }

    @Override
    public void switchVideoDown() {
        int pageNum = dataKeeper.getElementPageNum(currentVideo);
        Log.d("keeper", " switchVideoDown pageNum " + pageNum  + " currentVideo " + currentVideo.getMediaId());

        List<E> page = dataKeeper.getPageByNum(pageNum);

        if (page != null) {
            int videoIndexInPage = page.indexOf(currentVideo);
            // For a video missing from its fallback page, indexOf gives -1, so this becomes 0 and
            // the switch lands on the first item of that page.
            videoIndexInPage++;

            if (videoIndexInPage < page.size()) {
                currentVideo = page.get(videoIndexInPage);
            } else {
                pageNum++;
                if (pageNum >= dataKeeper.getPageCount()) pageNum = 0;
                page = dataKeeper.getPageByNum(pageNum);
                if (page != null) {
                    videoIndexInPage = 0;
                    currentVideo = page.get(videoIndexInPage);
                } else {
                    Log.e("keeper", " page " + pageNum + " isn't load yet ");
                }
            }

            generateLoadPageEvent(pageNum);

            if (videoSwitchListener != null) videoSwitchListener.onVideoSwitch(currentVideo);
        }
    }

    @Override
    public @Nullable
    String getNameVideoUp() {
        // Uses the lookup without the page 0 fallback, so a video on no loaded page yields a null
        // name.
        int pageNum = dataKeeper.getElementPageNumSafe(currentVideo);
        Log.d("keeper", " switchVideoUp pageNum " + pageNum + " currentVideo " + currentVideo.getMediaId() + " " + dataKeeper.getPageCount());

        String name = null;

        if (pageNum >= 0) {
            List<E> page = dataKeeper.getPageByNum(pageNum);
            int videoIndexInPage = page.indexOf(currentVideo);
            videoIndexInPage--;

            if (videoIndexInPage >= 0) {
                E video = page.get(videoIndexInPage);
                name = video.getName();
            } else {
                pageNum--;
                if (pageNum < 0) pageNum = dataKeeper.getPageCount() - 1;
                page = dataKeeper.getPageByNum(pageNum);
                if (page != null) {
                    videoIndexInPage = page.size() - 1;
                    E video = page.get(videoIndexInPage);
                    name = video.getName();
                } else {
                    Log.e("keeper", " page " + pageNum + " isn't load yet ");
                }
            }
        }

        return name;
    }

    @Override
    public String getNameVideoDown() {
        int pageNum = dataKeeper.getElementPageNumSafe(currentVideo);
        Log.d("keeper", " switchVideoDown pageNum " + pageNum + " currentVideo " + currentVideo.getMediaId());

        String name = null;

        if (pageNum >= 0) {
            List<E> page = dataKeeper.getPageByNum(pageNum);
            int videoIndexInPage = page.indexOf(currentVideo);
            videoIndexInPage++;

            if (videoIndexInPage < page.size()) {
                E video = page.get(videoIndexInPage);
                name = video.getName();
            } else {
                pageNum++;
                if (pageNum >= dataKeeper.getPageCount()) pageNum = 0;
                page = dataKeeper.getPageByNum(pageNum);
                if (page != null) {
                    videoIndexInPage = 0;
                    E video = page.get(videoIndexInPage);
                    name = video.getName();
                } else {
                    Log.e("keeper", " page " + pageNum + " isn't load yet ");
                }
            }
        }

        return name;
    }

    /**
     * Requests both neighbours of pageNum with wrap-around, never pageNum itself. With 4 pages,
     * page 0 asks for 3 and 1 and page 3 asks for 2 and 0. With one page both requests are for
     * page 0, and before any page arrives the count is 0, so page 0 asks for -1 and 0.
     */
    public void generateLoadPageEvent(int pageNum) {
        Log.d("keeper", " generateLoadPageEvent pageNum " + pageNum);

        if (loadEvent != null) {
            int prevPage = pageNum - 1;
            if (prevPage < 0) prevPage = dataKeeper.getPageCount() - 1;
            Log.d("keeper", " generateLoadPageEvent prevPage " + prevPage);
            loadEvent.OnLoadEvent(prevPage);

            int nextPage = pageNum + 1;
            if (nextPage >= dataKeeper.getPageCount()) nextPage = 0;
            Log.d("keeper", " generateLoadPageEvent nextPage " + nextPage);
            loadEvent.OnLoadEvent(nextPage);
        }
    }

    @Override
    public void loadFinish() {
        // nothing to do
    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadEvent) {
        loadEvent = onLoadEvent;
        // Registering at once requests the pages around the current video, but only once that
        // video is found in a loaded page.
        int pageNum = dataKeeper.getElementPageNumSafe(currentVideo);
        Log.d("keeper", " addOnLoadListener " + pageNum);
        if (pageNum != -1) generateLoadPageEvent(pageNum);
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadEvent) {
        Log.d("keeper", " removeOnLoadListener ");
        // Drops the listener whichever one is passed in.
        this.loadEvent = null;
    }
}
