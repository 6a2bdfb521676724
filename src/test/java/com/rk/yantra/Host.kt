/*
 * Base class for the Robolectric tests. Before each test it starts a fresh GameServer and puts its
 * URL in the yantra.server system property; after the test it stops the server and clears the
 * property. Its helpers pump the paused main looper, bring activities up as visible windows and
 * follow one screen to the next, so a test can go from the splash to any screen.
 */
package com.rk.yantra

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.rk.yantra.activity.SplashActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.GameServer
import java.time.Duration

/** Runs the app as its host does: the stand-in server started, the app pointed at it. */
abstract class Host {
    lateinit var server: GameServer

    @Before
    fun startServer() {
        // Frames follow the clock, so the coin's endless spin can't keep the looper busy forever.
        ShadowChoreographer.setPaused(true)
        server = GameServer()
        System.setProperty("yantra.server", server.url)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("yantra.server")
    }

    /** Runs the main looper a frame at a time until the condition holds (Volley answers arrive there). */
    fun idleUntil(condition: () -> Boolean) {
        // The deadline is wall-clock time because Volley's workers run on real threads. Each round
        // advances the looper one frame and sleeps 20 ms so answers can come in; after 10 s, check
        // throws IllegalStateException.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay())
            Thread.sleep(20)
        }
        check(condition()) { "timed out" }
    }

    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Brings an activity up; its window is made visible as a device's window manager does. */
    fun <T : Activity> open(type: Class<T>, intent: android.content.Intent? = null): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // decorView.parent is the window's view root; telling it the app is visible makes the
        // window visibility VISIBLE, which the next line waits for.
        ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent, "dispatchAppVisibility",
            ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        idleUntil { activity.window.decorView.windowVisibility == android.view.View.VISIBLE }
        return activity
    }

    /** Waits for the activity to start another one, and brings that one up. */
    fun next(from: Activity): Activity {
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent it returns, so each start is followed once; the
        // intent must name its component, or the !! throws.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Starts the app from its launcher screen and lets its one-second delay pass. */
    fun splash(): SplashActivity = open(SplashActivity::class.java).also { idleFor(1) }

    /** Starts the app with saved credentials, if any, and returns the next screen. */
    fun launch(email: String? = null, pass: String? = null): Activity {
        // commit writes both keys before the splash reads them; a null value removes the key, so
        // launch() with no arguments starts signed out.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.rk.yantra", Context.MODE_PRIVATE)
            .edit().putString("email", email).putString("pass", pass).commit()
        return next(splash())
    }
}
