/*
 * Shows a splash screen that waits one second, checks connectivity, fetches app settings from the
 * server and then decides where the user goes. The settings response fills Constant.setting. If
 * the working flag is set, a WorkingView is shown; otherwise saved credentials in
 * SharedPreferences choose between automatic login through validateCredential and the
 * LoginActivity. Both requests are Volley POSTs to Constant.baseUrl() with the API_KEY header and
 * a req form field, so Constant.generateApikey must run before either is sent. Error responses and
 * any status other than "1" end in an AlertDialog, and the user stays on this screen.
 */
package com.rk.yantra.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.rk.yantra.R
import com.rk.yantra.custom.LoadingView
import com.rk.yantra.custom.WorkingView
import com.rk.yantra.model.Setting
import com.rk.yantra.model.User
import com.rk.yantra.service.Constant
import com.rk.yantra.service.Internet
import org.json.JSONObject

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {

    /**
     * Created in onCreate before the delayed callback is posted, so the response listeners and
     * validateCredential always find it initialised.
     */
    lateinit var loadingView: LoadingView
    /**
     * Opened with the package name as the file name; it holds the "email" and "pass" keys read
     * here and written after a successful login.
     */
    lateinit var sp: SharedPreferences
    /**
     * Bound to the main looper, so the delayed block and the views it touches run on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_splash)
        // Pads the root view by the system bar insets so that edge-to-edge content is not drawn
        // under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        val systemPkg = packageName
        val pkgByte = systemPkg.toByteArray()
        // Base64.DEFAULT does not set NO_WRAP, so the encoded string ends with a line break that
        // is passed on unchanged.
        val encoded = Base64.encode(pkgByte, Base64.DEFAULT)
        val pkgByte64 = String(encoded)

        loadingView = LoadingView(this)
        // The API key is derived from the Base64-encoded package name
        Constant.generateApikey(pkgByte64)
        sp = getSharedPreferences(systemPkg,MODE_PRIVATE)

        // The 1000 ms delay keeps the splash visible before any network work starts.
        handler.postDelayed({
            // When offline, only a toast appears; nothing in this class retries or leaves the
            // screen.
            if (Internet(this).isLive()) {
                loadingView.show()
                Constant.queue(this).add(object : StringRequest(
                    Method.POST,
                    Constant.baseUrl(),
                    Response.Listener { response ->
                        val resObj = JSONObject(response)
                        // The status is compared as a string, so only the exact value "1" counts
                        // as success.
                        if (resObj.getString("status") == "1") {
                            val data = resObj.getJSONObject("data")
                            val id = data.getString("id")
                            val name = data.getString("name")
                            val logo = data.getString("logo")
                            val currency = data.getString("currency")
                            val working = data.getString("working")
                            val notice = data.getString("notice")
                            val email = data.getString("email")
                            val version = data.getString("version")
                            val link = data.getString("link")

                            Constant.setting = Setting(
                                id,
                                name,
                                logo,
                                currency,
                                working,
                                notice,
                                email,
                                version,
                                link
                            )
                            loadingView.dismiss()
                            // A working flag of "1" shows the WorkingView and never starts another
                            // activity.
                            if (Constant.setting.working == "1") {
                                WorkingView(this).show()
                            } else {
                                // Either non-empty field triggers auto-login: a saved email with
                                // an empty password is still sent for validation.
                                if (sp.getString("email","") != "" ||
                                    sp.getString("pass","") != ""){
                                    validateCredential(sp.getString("email","")!!,
                                        sp.getString("pass","")!!)
                                } else {
                                    startActivity(Intent(this, LoginActivity::class.java))
                                    // finish() removes the splash from the back stack, so Back
                                    // from the login screen does not return here.
                                    finish()
                                }
                            }
                        } else {
                            loadingView.dismiss()
                            AlertDialog.Builder(this).setMessage(resObj.getString("msg")).create().show()
                        }
                    },
                    Response.ErrorListener {
                        loadingView.dismiss()
                        AlertDialog.Builder(this).setMessage(it.message).create().show()
                    }) {

                    override fun getHeaders(): MutableMap<String, String> {
                        val map = HashMap<String, String>()
                        // Every request reads the key from Constant at send time, which is why
                        // generateApikey runs in onCreate.
                        map.put("API_KEY", Constant.apiKey())
                        return map
                    }

                    override fun getParams(): MutableMap<String, String>? {
                        val map = HashMap<String, String>()
                        // Volley sends these params form-encoded in the POST body; "setting"
                        // selects the settings call.
                        map.put("req", "setting")
                        return map
                    }

                })
            } else {
                Toast.makeText(this, "No internet found!", Toast.LENGTH_SHORT).show()
            }
        }, 1000)
    }

    override fun onDestroy() {
        // A user who leaves within the delay gets no request, dialog or next screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Posts a login request with the given credentials and, on status "1", stores the returned
     * user in Constant.user and opens YantraActivity.
     */
    fun validateCredential(client: String, pass: String) {
        loadingView.show()
        Constant.queue(this).add(object : StringRequest(
            Method.POST,
            Constant.baseUrl(),
            Response.Listener { response ->
                val resObj = JSONObject(response)
                if (resObj.getString("status") == "1") {
                    val data = resObj.getJSONObject("data")
                    val id = data.getString("id")
                    val name = data.getString("name")
                    val email = data.getString("email")
                    val userPass = data.getString("pass")
                    val balance = data.getString("balance")
                    val photo = data.getString("photo")
                    val agent = data.getString("agent")
                    val status = data.getString("status")

                    Constant.user = User(id, name, email, userPass, balance, photo, agent, status)
                    // Overwrites the saved credentials with the values that just passed
                    // validation; apply() writes them to disk asynchronously.
                    sp.edit().putString("email", client).putString("pass", pass).apply()
                    // The next activity is started before the loader is dismissed and the splash
                    // finished, so no bare splash frame shows between them.
                    startActivity(Intent(this, YantraActivity::class.java))
                    loadingView.dismiss()
                    finish()
                } else {
                    loadingView.dismiss()
                    AlertDialog.Builder(this)
                        .setMessage(resObj.getString("msg")).create().show()
                }
            },
            Response.ErrorListener {
                loadingView.dismiss()
                // A network or server error shows the Volley error message, which may be null and
                // then gives an empty dialog.
                AlertDialog.Builder(this)
                    .setMessage(it.message).create().show()
            }) {

            override fun getHeaders(): MutableMap<String, String> {
                val map = HashMap<String, String>()
                map.put("API_KEY", Constant.apiKey())
                return map
            }

            override fun getParams(): MutableMap<String, String> {
                val map = HashMap<String, String>()
                // "login" selects the credential check; client is sent under the "email" key.
                map.put("req", "login")
                map.put("email", client)
                map.put("pass", pass)
                return map
            }
        })
    }
}
