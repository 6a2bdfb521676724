/*
 * Signs a user in with a client ID and password. onCreate wires a password-visibility toggle and
 * the login button, which checks connectivity and non-blank fields before calling
 * validateLoginCredential. That method posts a "login" request. On status "1", it fills
 * Constant.user, which later screens read, saves the entered credentials to shared preferences,
 * opens YantraActivity and finishes. Failures show the server's msg or Volley's error in a dialog.
 */
package com.rk.yantra.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.android.volley.AuthFailureError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.rk.yantra.R
import com.rk.yantra.custom.LoadingView
import com.rk.yantra.model.User
import com.rk.yantra.service.Constant
import com.rk.yantra.service.Internet
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    lateinit var sp : SharedPreferences
    lateinit var loadingView: LoadingView
    /**
     * True while the password is masked; the toggle flips it on each tap.
     */
    var isHide = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        sp = getSharedPreferences(packageName, Context.MODE_PRIVATE)

        val toggle = findViewById<ImageView>(R.id.toggle)
        val email = findViewById<EditText>(R.id.email)
        val pass = findViewById<EditText>(R.id.pass)
        val login = findViewById<AppCompatButton>(R.id.btnLogin)
        loadingView = LoadingView(this)

        toggle.setOnClickListener {
           // When masked, a tap shows plain text with the open-eye icon; otherwise it masks again
           // with the closed-eye icon.
           if (isHide){
               toggle.setImageResource(R.drawable.ic_eye_show)
               pass.transformationMethod = HideReturnsTransformationMethod.getInstance()
               isHide =false
           } else {
               toggle.setImageResource(R.drawable.ic_eye_hide)
               pass.transformationMethod = PasswordTransformationMethod.getInstance()
               isHide = true
           }
        }

        login.setOnClickListener {
            // Connectivity is checked first, so when offline the "No internet" toast appears even
            // if the fields are blank.
            if (Internet(this).isLive()) {
                // The email field holds the client ID; only an exactly empty string is rejected,
                // so whitespace passes.
                if (email.text.toString() == "") {
                    Toast.makeText(this, "Client ID is blank!", Toast.LENGTH_SHORT).show()
                } else if (pass.text.toString() == "") {
                    Toast.makeText(this, "Password is blank!", Toast.LENGTH_SHORT).show()
                } else {
                    validateLoginCredential(email.text.toString(), pass.text.toString())
                }
            } else {
                Toast.makeText(this, "No internet found!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun validateLoginCredential(client: String, pass: String) {
        loadingView.show()
        val queue: RequestQueue = Constant.queue(this)
        val request: StringRequest = object : StringRequest(
            Method.POST,
            Constant.baseUrl(),
            Response.Listener { response ->
                val resp = JSONObject(response)
                // Only status "1" signs the user in; anything else leaves the user on this screen
                // with the server's message.
                if (resp.getString("status") == "1") {
                    val data = resp.getJSONObject("data")
                    // The user object is built from eight data fields in this order; a missing key
                    // makes getString throw.
                    Constant.user = User(data.getString("id"), data.getString("name"), data.getString("email"), data.getString("pass"), data.getString("balance"), data.getString("photo"), data.getString("agent"), data.getString("status"))

                    // Stores the values the user typed, not the server's copy, and apply writes
                    // them asynchronously.
                    sp.edit().putString("email", client).putString("pass", pass).apply()
                    loadingView.dismiss()
                    startActivity(Intent(this, YantraActivity::class.java))
                    // Finishing removes this screen from the back stack, so Back from
                    // YantraActivity does not return here.
                    finish()
                } else {
                    loadingView.dismiss()
                    AlertDialog.Builder(this).setMessage(resp.getString("msg")).create().show()
                }
            },
            Response.ErrorListener { error ->
                loadingView.dismiss()
                // Transport or HTTP errors dismiss the loader and show Volley's message in a
                // dialog.
                val builder = AlertDialog.Builder(this)
                builder.setMessage(error.message).create().show()
            }
        ) {
            // The API key travels as a header on every login request.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["API_KEY"] = Constant.apiKey()
                return headers
            }

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["req"] = "login"
                params["email"] = client
                params["pass"] = pass
                return params
            }
        }
        // Volley delivers the listeners above on the main thread, so they can touch views
        // directly.
        queue.add(request)
    }
}
