/*
 * Returns an RxJava Observable for the page at an offset.
 */
package com.tordanor.android.core.ui.common.pagination.engine;

import rx.Observable;

public interface PagingListener<T> {
    Observable<T> onNextPage(int offset);
}
