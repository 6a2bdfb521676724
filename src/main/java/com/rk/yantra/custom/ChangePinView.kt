/*
 * Full-screen dialog that lets the signed-in user set a new password and sends it to the server.
 * The button checks the field is filled and at least six characters long, then hides the dialog
 * and posts the change with Volley while a LoadingView covers the screen. The JSON reply's msg is
 * shown in an alert, and a status of "1" closes the dialog.
 */
package com.rk.yantra.custom

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.android.volley.toolbox.StringRequest
import com.rk.yantra.R
import com.rk.yantra.service.Constant
import org.json.JSONObject

class ChangePinView(private val ctx: Context)
    : Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    init {
        setContentView(R.layout.view_change_pin)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val password = findViewById<EditText>(R.id.pass)
        findViewById<AppCompatButton>(R.id.btnChange).setOnClickListener {
            // Empty input and short input get different toasts; a five-character entry fails the
            // length check.
            if (password.text.toString() != "") {
                if (password.text.toString().length >= 6) {
                    dismiss()

                    updateUserPassword(password.text.toString())
                } else {
                    Toast.makeText(ctx, "Minimum password length 6!", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(ctx, "Fill Password!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun updateUserPassword(pass: String) {
        val loadingView = LoadingView(ctx)
        loadingView.show()
        val queue = Constant.queue(ctx)
        // Posted to Constant.baseUrl() through the queue from Constant.queue; either callback
        // hides the loading dialog before showing its alert.
        val request = object : StringRequest(Method.POST, Constant.baseUrl(),
            { response ->
                val resp = JSONObject(response)
                loadingView.dismiss()

                AlertDialog
                    .Builder(ctx)
                    .setMessage(resp.getString("msg"))
                    .create()
                    .show()

                if (resp.getString("status") == "1") {
                    dismiss()
                }
            },
            { error ->
                loadingView.dismiss()

                AlertDialog
                    .Builder(ctx)
                    .setMessage(error.message)
                    .create()
                    .show()
            }) {
            // Each request carries the value of Constant.apiKey() in an API_KEY header.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["API_KEY"] = Constant.apiKey()
                return headers
            }

            // req names the action, uid is the id from Constant.user and pass is the new password.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["req"] = "change"
                params["uid"] = Constant.user.id
                params["pass"] = pass
                return params
            }
        }
        queue.add(request)
    }
}
