/*
 * Receives each loaded page from pagination; the page may be null.
 */
package com.tordanor.android.core.ui.common.pagination;

import android.support.annotation.Nullable;

public interface DataKeeper<E> {
    void addMediaData(@Nullable E data);
}
