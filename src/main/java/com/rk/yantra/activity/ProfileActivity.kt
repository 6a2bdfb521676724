/*
 * Shows the current user's name, email and balance from Constant.user, with the password masked,
 * and offers logout. Logging out removes the "email" and "pass" keys from the package-named
 * preferences, opens LoginActivity and finishes this screen. The toolbar's navigation icon only
 * finishes the activity.
 */
package com.rk.yantra.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import com.rk.yantra.R
import com.rk.yantra.service.Constant

@SuppressLint("SetTextI18n")
class ProfileActivity : AppCompatActivity() {

    lateinit var sp:SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        sp = getSharedPreferences(packageName,MODE_PRIVATE)

        val name:TextView = findViewById(R.id.name)
        val email:TextView = findViewById(R.id.email)
        val password:TextView = findViewById(R.id.pass)
        val balance:TextView = findViewById(R.id.bal)
        val logout:AppCompatButton = findViewById(R.id.btnLogout)

        val toolbar:Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // Back navigation just closes this screen and returns to the one below it.
        toolbar.setNavigationOnClickListener {
            finish()
        }

        name.text = Constant.user.name
        email.text = Constant.user.email
        // A fixed mask: the real password is never read here, and the mask's length does not
        // reflect it.
        password.text = "******"
        // Same Double formatting as the home screen, so 50 shows as "50.0".
        balance.text = Constant.user.balance.toDouble().toString()

        logout.setOnClickListener {
            sp.edit().remove("email").remove("pass").apply()
            startActivity(Intent(this,LoginActivity::class.java))
            // Only this activity is finished; any activity below it in the task is left as it is.
            finish()
        }
    }
}
