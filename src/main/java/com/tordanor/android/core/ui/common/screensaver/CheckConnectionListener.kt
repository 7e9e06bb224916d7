/*
 * Callback fired once a server ping job completes without being cancelled.
 */
package com.tordanor.android.core.ui.common.screensaver

interface CheckConnectionListener {
    fun onPingCompleted()
}
