/*
 * Turns scrolling of a RecyclerView into page requests. After every scroll callback the last and
 * then the first visible adapter position are each mapped to a page index, and the pages just
 * after and just before it are reported to the single registered OnLoadListener. Page size and the
 * page offset topPage are read on each event, so changing them takes effect on the next scroll.
 */
package com.tordanor.android.core.ui.common.pagination.grids;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;

import com.tordanor.android.core.ui.common.pagination.DataLoader;

public class RecyclerViewDataLoader extends RecyclerView implements DataLoader {
    private static final int DEF_ITEMS_ON_PAGE_COUNT = 15;
    protected int itemsOnPage = DEF_ITEMS_ON_PAGE_COUNT;
    /**
     * Only one listener is held; adding another replaces it.
     */
    protected DataLoader.OnLoadListener onLoadListener;
    private int topPage = 0;

    public RecyclerViewDataLoader(Context context) {
        super(context);
        init();
    }


    public RecyclerViewDataLoader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewDataLoader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        addOnScrollListener(createOnScrollListener());
    }


    /**
     * Must be greater than zero, because generateOnLoadEvent divides every position by this value.
     */
    public void setItemsOnPageCount(int count) {
        this.itemsOnPage = count;
    }

    public void loadFinish() {
        // nothing to do
    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadEvent) {
        this.onLoadListener = onLoadEvent;
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadEvent) {
        // Clears the listener whichever one is passed in.
        this.onLoadListener = null;
    }

    /**
     * set page number for first list elements, when loading next/prev page indexes wont start from 0;
     * for example: topPages = 5, i will see next/prev page on in page 4 index and next page 6;
     */
    public void setTopPage(int topPage) {
        this.topPage = topPage;
    }

    public int getTopPage() {
        return this.topPage;
    }

    protected OnScrollListener createOnScrollListener() {
        return new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.d("keeper", " onScroll ");
                int last = 0;
                // GridLayoutManager is a LinearLayoutManager subclass, so both branches make the
                // same call. Any other manager reaches the StaggeredGridLayoutManager cast, and
                // only span 0 of its per-span result is used.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    last = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                } else {
                    last = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null)[0];
                }
                // The bottom edge is handled first and the top edge below, so one scroll callback
                // can send up to four requests, often repeating the same page.
                generateOnLoadEvent(last);

                int first = 0;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    first = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                } else {
                    first = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null)[0];
                }
                generateOnLoadEvent(first);
            }
        };
    }

    public void generateOnLoadEvent(int position) {
        Log.d("keeper", "generateOnLoadEvent position = "
                + position + " rest " + (position % itemsOnPage));
        // Example with 15 items per page and topPage 0: position 31 lies in page 2, so pages 3 and
        // 1 are requested. Position 10 lies in page 0, giving next 1 and prev -1, which the check
        // below skips. With topPage 5, position 31 gives 8 and 6.
        int nextPage = (position / itemsOnPage) + 1 + topPage;
        int prevPage = (position / itemsOnPage) - 1 + topPage;

        if (onLoadListener != null) {
            onLoadListener.OnLoadEvent(nextPage);
            if (prevPage >= 0) onLoadListener.OnLoadEvent(prevPage);
        }
        Log.d("keeper", "planned generateOnLoadEvent nextPage = "
                + nextPage + " prevPage= " + prevPage);
    }
}
