/*
 * Checks the home screen reached by backing out of the game, and the screens and dialogs it opens,
 * against the stub server. Each test calls home() first, which sets home; drawer() fires a
 * navigation menu item by id without opening the drawer. The stub keeps changes in memory for the
 * whole test, so a new password or a changed setting is seen by later requests.
 */
package com.rk.yantra

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.rk.yantra.activity.HistoryActivity
import com.rk.yantra.activity.LoginActivity
import com.rk.yantra.activity.MainActivity
import com.rk.yantra.activity.ProfileActivity
import com.rk.yantra.activity.YantraActivity
import com.rk.yantra.custom.ChangePinView
import com.rk.yantra.custom.UpdateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest : Host() {
    private lateinit var home: MainActivity

    /** Signs in, then leaves the game screen with back and "Yes". */
    private fun home() {
        val game = launch("asha", "asha123") as YantraActivity
        game.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // next() waits for the confirmed back to start MainActivity, and by then the game screen
        // must be finishing.
        home = next(game) as MainActivity
        assertTrue(game.isFinishing)
    }

    private fun drawer(item: Int) =
        home.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(item, 0)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsUserAndGames() {
        home()
        assertEquals("Asha Rao", text(home.window.decorView, R.id.name))
        assertEquals("1000.0", text(home.window.decorView, R.id.bal))
        val tiles = home.findViewById<RecyclerView>(R.id.recyclerView)
        // Six game tiles: the second is locked and only toasts, the first opens the game, and the
        // balance view opens the profile.
        assertEquals(6, tiles.adapter!!.itemCount)
        val locked = tiles.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.lock).visibility)
        locked.performClick()
        assertEquals("Coming soon..", ShadowToast.getTextOfLatestToast())
        val first = tiles.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.GONE, first.findViewById<View>(R.id.lock).visibility)
        first.performClick()
        assertTrue(next(home) is YantraActivity)
        home.findViewById<View>(R.id.balView).performClick()
        assertTrue(next(home) is ProfileActivity)
    }

    @Test
    fun drawerOpensProfileHistoryAndContact() {
        home()
        drawer(R.id.profile)
        assertTrue(next(home) is ProfileActivity)
        drawer(R.id.history)
        assertTrue(next(home) is HistoryActivity)
        drawer(R.id.contact)
        // Contact starts a view intent rather than one of the app's screens, so only its action is
        // checked.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).nextStartedActivity.action)
    }

    @Test
    fun profileShowsMaskedPasswordAndLogsOut() {
        home()
        home.findViewById<View>(R.id.balView).performClick()
        val profile = next(home)
        // The password asha123 has seven characters but shows as six stars, not one per character.
        assertEquals(listOf("Asha Rao", "asha", "******", "1000.0"),
            listOf(R.id.name, R.id.email, R.id.pass, R.id.bal).map { text(profile.window.decorView, it) })
        profile.findViewById<View>(R.id.btnLogout).performClick()
        assertTrue(next(profile) is LoginActivity)
        // Logout must remove the saved email and password, or the next splash would sign in with
        // them again.
        val saved = home.getSharedPreferences("com.rk.yantra", Context.MODE_PRIVATE)
        assertNull(saved.getString("email", null))
        assertNull(saved.getString("pass", null))
    }

    @Test
    fun changePasswordChecksLengthAndSignsInWithTheNewOne() {
        home()
        drawer(R.id.pin)
        val form = ShadowDialog.getLatestDialog() as ChangePinView
        val pass = form.findViewById<EditText>(R.id.pass)
        val change = form.findViewById<View>(R.id.btnChange)
        // Empty and five-character passwords are refused with toasts before any request. Eight
        // characters go to the stub, whose answer shows in an AlertDialog, and signing in afresh
        // with the new password reaches the game.
        change.performClick()
        assertEquals("Fill Password!", ShadowToast.getTextOfLatestToast())
        pass.setText("12345")
        change.performClick()
        assertEquals("Minimum password length 6!", ShadowToast.getTextOfLatestToast())
        pass.setText("newpass1")
        change.performClick()
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Password changed successfully",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertTrue(launch("asha", "newpass1") is YantraActivity)
    }

    @Test
    fun updateCheckComparesVersions() {
        home()
        drawer(R.id.update)
        // Two seconds of clock are run so the check has answered before its toast is read.
        idleFor(2)
        assertEquals("No update found!", ShadowToast.getTextOfLatestToast())

        // Raises the version the stub reports, then signs in again so the app asks for the setting
        // afresh; the button in the update dialog then starts a view of the download link.
        server.setting.put("version", "1.1")
        home()
        drawer(R.id.update)
        idleFor(2)
        val update = ShadowDialog.getLatestDialog() as UpdateView
        update.findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals("https://example.com/yantra.apk", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun logoutForgetsCredentialsForTheNextStart() {
        home()
        drawer(R.id.logout)
        assertTrue(next(home) is LoginActivity)
        // A fresh splash finds no saved credentials and opens login too.
        assertTrue(next(splash()) is LoginActivity)
    }
}
