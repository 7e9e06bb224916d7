package com.tordanor.android.core.ui.common.screensaver

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.network.NetworkUtils
import com.tordanor.android.core.network.RequestEngine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Pings the working host until it answers or [MAX_AWAIT_TIME_FOR_PING] elapses;
 * the listener is notified once when the job finishes without being cancelled.
 */
fun pingToServerWithCoroutines(
    app: AppTordanor,
    listener: CheckConnectionListener
): Job {
    val pingRoutine = CoroutineScope(Dispatchers.IO).launch() {
        // The deadline is checked before each wait, so with instant pings at most about 27
        // attempts fit in the window.
        val endTimeMillis = System.currentTimeMillis() + MAX_AWAIT_TIME_FOR_PING
        do {
            if (System.currentTimeMillis() >= endTimeMillis) {
                return@launch
            }
            delay(DELAY_TIME_BETWEEN_PINGS)
        } while (!NetworkUtils.isSuccessfulServerPing(RequestEngine.getInstance(app).workingHost))
    }
    // This runs both when the host answers and when the loop returns on timeout.
    // A cancelled job never notifies.
    pingRoutine.invokeOnCompletion {
        if (!pingRoutine.isCancelled) {
            listener.onPingCompleted()
        }
    }
    return pingRoutine
}

val DELAY_TIME_BETWEEN_PINGS = 1_000L

/**
 * Milliseconds, since it is added to currentTimeMillis.
 */
val MAX_AWAIT_TIME_FOR_PING = 27_000
