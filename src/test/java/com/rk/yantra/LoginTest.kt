/*
 * Tests the login screen, which is reached by launching with no saved credentials. login() fills
 * both fields and clicks the button on a fresh app each time. The checks cover blank-field toasts,
 * the password eye toggle, saving good credentials and the stub's message for bad ones.
 */
package com.rk.yantra

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.TextView
import com.rk.yantra.activity.LoginActivity
import com.rk.yantra.activity.YantraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : Host() {
    private fun login(email: String, pass: String): LoginActivity {
        val login = launch() as LoginActivity
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.pass).setText(pass)
        login.findViewById<TextView>(R.id.btnLogin).performClick()
        return login
    }

    @Test
    fun blankFieldsToast() {
        // Blank fields are rejected with toasts read right after the click, so the check runs
        // before any request is made.
        login("", "secret")
        assertEquals("Client ID is blank!", ShadowToast.getTextOfLatestToast())
        login("asha", "")
        assertEquals("Password is blank!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eyeTogglesPassword() {
        val login = launch() as LoginActivity
        val pass = login.findViewById<EditText>(R.id.pass)
        assertTrue(pass.transformationMethod is PasswordTransformationMethod)
        // Each tap on the eye switches the password between hidden and plain text.
        login.findViewById<android.view.View>(R.id.toggle).performClick()
        assertFalse(pass.transformationMethod is PasswordTransformationMethod)
        login.findViewById<android.view.View>(R.id.toggle).performClick()
        assertTrue(pass.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun goodCredentialsAreSavedAndOpenTheGame() {
        val login = login("asha", "asha123")
        // Once the game opens, both values must be in the preferences that Host.launch writes and
        // the splash reads at start.
        assertTrue(next(login) is YantraActivity)
        val saved = login.getSharedPreferences("com.rk.yantra", Context.MODE_PRIVATE)
        assertEquals("asha", saved.getString("email", ""))
        assertEquals("asha123", saved.getString("pass", ""))
    }

    @Test
    fun wrongCredentialsShowTheServersMessage() {
        login("asha", "wrong")
        // The stub's refusal arrives later, so the test waits for the AlertDialog that shows its
        // message.
        idleUntil { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Invalid client ID or password", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
