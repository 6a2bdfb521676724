/*
 * Checks where the splash leads at start. Without saved credentials it opens login, with them the
 * game, and a WorkingView when the stub reports maintenance. With no network it shows a toast, and
 * Constant's results are checked for another package's key.
 */
package com.rk.yantra

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import com.rk.yantra.activity.LoginActivity
import com.rk.yantra.activity.YantraActivity
import com.rk.yantra.custom.WorkingView
import com.rk.yantra.service.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartUpTest : Host() {
    @Test
    fun withoutSavedCredentialsOpensLogin() {
        assertTrue(launch() is LoginActivity)
    }

    @Test
    fun savedCredentialsSignIn() {
        assertTrue(launch("asha", "asha123") is YantraActivity)
        assertEquals("Asha Rao", Constant.user.name)
    }

    @Test
    fun maintenanceShowsWorkingView() {
        // The setting is changed before the splash asks for it, so its first answer already
        // reports maintenance.
        server.setting.put("working", "1")
        splash()
        idleUntil { ShadowDialog.getLatestDialog() is WorkingView }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun withoutConnectionToasts() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network reported, the splash toasts and starts nothing, even after its
        // one-second delay has passed.
        shadowOf(manager).setActiveNetworkInfo(null)
        val splash = splash()
        assertEquals("No internet found!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun anotherPackageGetsNeitherServerNorKey() {
        // Feeds Constant the Base64 of a different package name; both the server address and the
        // API key then come back as the string false, not the stub's URL.
        Constant.generateApikey(Base64.encodeToString("com.other.app".toByteArray(), Base64.DEFAULT))
        assertNotEquals(server.url, Constant.baseUrl())
        assertEquals("false", Constant.baseUrl())
        assertEquals("false", Constant.apiKey())
    }
}
