/*
 * Runs the app start for both device kinds and prints what was recorded. Apart from exceptions
 * thrown during start, it asserts nothing.
 */
package com.tordanor.android

import com.tordanor.android.core.qatools.QAUtils

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The app's start under Robolectric, its host here: ApplicationTordanor is created from the manifest
 * and its onCreate runs, then the screen that getInitActivityClass() names goes through its lifecycle,
 * and what the crash logger recorded is printed. Surefire's default patterns skip it; the README's
 * start command runs it, as a phone (#phone) or as a TV box (#tvBox).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun phone() = start()

    @Test
    @Config(qualifiers = "television")
    fun tvBox() = start()

    private fun start() {
        // The cast holds only while the manifest names ApplicationTordanor, which Robolectric
        // instantiates.
        val app = RuntimeEnvironment.getApplication() as ApplicationTordanor
        val screen = app.getInitActivityClass()
        // setup drives create, start and resume, so every lifecycle step leaves its trail entry.
        Robolectric.buildActivity(screen).setup().pause().stop().destroy()
        println("${app.getApplicationName()} ${app.getApplicationVersion()} started ${screen.simpleName}")
        // Both loops print copies from QAUtils, so a thread still logging cannot disturb the
        // printing.
        QAUtils.getKeys().forEach { (key, value) -> println("key $key = $value") }
        QAUtils.getLog().forEach { println("log $it") }
    }
}
