/*
 * Lets list screens request pages by offset. Listeners added here receive each offset through
 * OnLoadEvent until they are removed.
 */
package com.tordanor.android.core.ui.common.pagination;

/**
 * A source of page-load requests: it tells its listener which page offsets to load.
 */
public interface DataLoader {
    void loadFinish();

    void addOnLoadListener(OnLoadListener onLoadEvent);

    void removeOnLoadListener(OnLoadListener onLoadEvent);

    interface OnLoadListener {
        void OnLoadEvent(int offset);
    }
}
