/*
 * Caches pages of media objects under their page number and keeps the total page count reported by
 * the most recent page. Each response is unwrapped into a list plus PageMetaData and stored in a
 * SparseArray, so pages can arrive in any order and leave gaps. Two optional callbacks then fire:
 * one when enough pages are held to start playback, and one after every stored page. Lookups
 * resolve an element by media id to the loaded page that holds it, which the switcher logic uses
 * to move between videos.
 */
package com.tordanor.android.core.ui.common.pagination.mediaplayer;

import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;

import java.util.List;

public class VideoPagingKeeper<T extends MediaObject, C> implements DataKeeper<C> {
    public static final String KEEPER_LOG = "keeper";
    /**
     * Keyed by page number; a page that arrives again under the same number replaces the earlier
     * list.
     */
    private SparseArray<List<T>> mediaList = new SparseArray<>();
    /**
     * Overwritten by every added page and 0 until the first one arrives; it bounds the page scans
     * below.
     */
    private int totalPages;
    @Nullable
    private OnFirstMediaDataAdded onFirstMediaDataAdded;
    @Nullable
    private OnLoadedPage onLoadedPage;

    public void setOnFirstMediaDataAdded(@Nullable OnFirstMediaDataAdded onFirstMediaDataAdded) {
        this.onFirstMediaDataAdded = onFirstMediaDataAdded;
    }

    public void setOnLoadedPage(@Nullable OnLoadedPage onLoadedPage) {
        this.onLoadedPage = onLoadedPage;
    }

    /**
     * C data = Content<T> data or
     * BaseResponseData<Content<T>>
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addMediaData(C data) {
        // Input that is neither a BaseResponseData nor a Content is ignored, and no callback fires
        // for it.
        if (data instanceof BaseResponseData) {
            Content<T> content = (Content<T>) ((BaseResponseData) data).getPayload();
            PageMetaData metaData = PageMetaData.createFormContent(content);
            addMediaData(content.getContent(), metaData);
            if (onLoadedPage != null) onLoadedPage.onLoadedPage();
        } else if (data instanceof Content) {
            Content<T> content = (Content<T>) data;
            PageMetaData metaData = PageMetaData.createFormContent(content);
            addMediaData(content.getContent(), metaData);
            if (onLoadedPage != null) onLoadedPage.onLoadedPage();
        }
    }


    public void addMediaData(List<T> data, PageMetaData metaData) {
        int position = metaData.getNumber();
        mediaList.put(position, data);
        totalPages = metaData.getTotalPages();
        // The ready callback fires on every add that meets the condition, not only the first.
        if (isReadyForPlay(metaData) && onFirstMediaDataAdded != null) onFirstMediaDataAdded.onReadyForPlay();
        Log.d(KEEPER_LOG, " addMediaData data " + data
                + " metaData number " + metaData.getNumber()
                + " mediaList " + mediaList.size()
                + " totalPage " + getPageCount());
    }

    private boolean isReadyForPlay(PageMetaData metaData) {
        Log.d(KEEPER_LOG, " isReadyForPlay metaData number " + metaData.getNumber());
        boolean readyForPlay = true;
        // Example with 40 elements in pages of 15: page 0 stored alone is not ready, and once page
        // 1 is stored too the count of 2 suffices. Page 5 needs three stored pages of any numbers.
        // A page holding all elements is ready at once.
        if (metaData.getTotalElements() > metaData.getNumberOfElements()) {
            if (metaData.getNumber() < 2) {
                readyForPlay = mediaList.size() >= 2;
            } else {
                readyForPlay = mediaList.size() >= 3;
            }
        }
        return readyForPlay;
    }

    private boolean isPageLoaded(int pageNum) {
        return mediaList.get(pageNum) != null;
    }

    public T getElement(int pageNum, int indexInList) {
        if (isPageLoaded(pageNum)) {
            return mediaList.get(pageNum).get(indexInList);
        }
        return null;
    }

    int getPageCount() {
        return totalPages;
    }

    List<T> getPageByNum(int pageNum) {
        return mediaList.get(pageNum);
    }

    private boolean isElementInList(List<T> list, T element) {
        boolean inList = false;
        // Matches on getMediaId() rather than on equals.
        for (T elem : list) if (elem.getMediaId() == element.getMediaId()) {
            inList = true;
            break;
        }
        return inList;
    }

    public List<T> getPageList(int pageNum) {
        return mediaList.get(pageNum);
    }

    public int getElementPageNumSafe(T element) {
        int pageIndex = -1;
        // Only page numbers below totalPages are scanned, and the lowest loaded page that holds
        // the element wins; -1 means no loaded page holds it.
        for (int pageNum = 0; pageNum < totalPages; pageNum++) {
            if (mediaList.get(pageNum) != null) {
                List<T> pageList = mediaList.get(pageNum);
                if (isElementInList(pageList, element)) {
                    pageIndex = pageNum;
                    break;
                }
            } else {
                Log.d("Paging", "Page = " + pageNum + " mediaList null ");
            }
        }

        return pageIndex;
    }

    public int getElementPageNum(T element) {
        int pageIndex = -1;
        // Same scan as getElementPageNumSafe, but the fallback below can return 0 even when page 0
        // is not loaded, and then getPageByNum(0) gives null.
        for (int pageNum = 0; pageNum < totalPages; pageNum++) {
            if (mediaList.get(pageNum) != null) {
                List<T> pageList = mediaList.get(pageNum);
                if (isElementInList(pageList, element)) {
                    pageIndex = pageNum;
                    break;
                }
            } else {
                Log.d("Paging", "Page = " + pageNum + " mediaList null ");
            }
        }
        // element not found in loaded pages: fall back to the first page
        if(pageIndex == -1 && mediaList != null && mediaList.size() > 0) pageIndex = 0;
        return pageIndex;
    }


    public interface OnFirstMediaDataAdded {
        void onReadyForPlay();
    }

    public interface OnLoadedPage {
        void onLoadedPage();
    }
}
