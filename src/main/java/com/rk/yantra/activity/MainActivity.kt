/*
 * Shows the home screen: the user's name and balance from Constant.user, a navigation drawer and a
 * grid of game tiles. Drawer items open other activities, change the PIN, check for an update or
 * log out. Logging out removes "email" and "pass" from the package-named preferences, starts
 * LoginActivity and finishes this screen. The balance is read again in onResume, so it reflects
 * changes made while another screen was in front. Only the first tile opens YantraActivity; the
 * others show a lock and a toast.
 */
package com.rk.yantra.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.rk.yantra.R
import com.rk.yantra.custom.ChangePinView
import com.rk.yantra.custom.UpdateView
import com.rk.yantra.service.Constant

@SuppressLint("SetTextI18n")
class MainActivity : AppCompatActivity() {

    /**
     * Preferences file named after the package, the same file ProfileActivity edits; only logout
     * touches it here.
     */
    lateinit var sp:SharedPreferences
    /**
     * Kept as a field so onResume can rewrite the balance without looking the view up again.
     */
    lateinit var bal:TextView

    /**
     * Tile images in display order; getItemCount returns this size (6), and index 0 is the only
     * playable tile.
     */
    val gameList  = intArrayOf(R.drawable.temp_6,R.drawable.temp_8,
       R.drawable.temp_1,R.drawable.temp_2,R.drawable.temp_3,R.drawable.temp_4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        sp = getSharedPreferences(packageName,MODE_PRIVATE)

        val toolbar:Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Not null here because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        bal = findViewById(R.id.bal)
        // The balance is converted to Double before printing, so a balance of 50 shows as "50.0".
        bal.text = Constant.user.balance.toDouble().toString()

        findViewById<TextView>(R.id.name).text = Constant.user.name

        findViewById<CardView>(R.id.balView).setOnClickListener {
            startActivity(Intent(this,ProfileActivity::class.java))
        }

        val drawerLayout:DrawerLayout = findViewById(R.id.drawerLayout)
        // syncState after adding the listener makes the toolbar icon match the drawer's current
        // open or closed state.
        val toggle = ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.open,R.string.close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        val navigation:NavigationView = findViewById(R.id.navigation)
        navigation.setNavigationItemSelectedListener {
            // The drawer is closed for every item before the action runs, so it is already shut
            // when the new screen or dialog appears.
            drawerLayout.closeDrawer(GravityCompat.START)
            when(it.itemId){
                R.id.profile->{
                    startActivity(Intent(this,ProfileActivity::class.java))
                }
                R.id.history->{
                    startActivity(Intent(this,HistoryActivity::class.java))
                }
                R.id.contact->{
                    startActivity(Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://api.whatsapp.com/send?phone=910000000000")))
                }
                R.id.pin->{
                    ChangePinView(this).show()
                }
                R.id.update->{
                    checkAppUpdate()
                }
                R.id.logout->{
                    // finish() removes this screen so Back from the login screen does not return
                    // here.
                    sp.edit().remove("email").remove("pass").apply()
                    startActivity(Intent(this,LoginActivity::class.java))
                    finish()
                }
            }
            // Returning false leaves the tapped item unhighlighted in the drawer.
            false
        }

        val recyclerView:RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.adapter = object :RecyclerView.Adapter<GameHolder>(){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHolder {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_game,parent,false)
                return GameHolder(itemView)
            }

            override fun onBindViewHolder(holder: GameHolder, position: Int) {
                holder.image.setImageResource(gameList[position])
                // Visibility is set in both branches because recycled holders keep whatever the
                // previous binding left.
                if(position==0){
                    holder.lock.visibility = View.GONE
                }else{
                    holder.lock.visibility = View.VISIBLE
                }
                // The listener is replaced on every bind so a recycled view acts for its current
                // position.
                holder.itemView.setOnClickListener {
                    if(position==0){
                        startActivity(Intent(this@MainActivity,
                            YantraActivity::class.java))
                    }else{
                        Toast.makeText(this@MainActivity,"Coming soon..",
                            Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun getItemCount(): Int {
                return gameList.size
            }

        }
    }

    override fun onResume() {
        // Refreshes after returning from other screens, e.g. after a game changes
        // Constant.user.balance.
        bal.text = Constant.user.balance.toDouble().toString()
        super.onResume()
    }

    /**
     * Shows "Checking for Update.." at once, then after 2000 ms compares Constant.setting.version
     * with the installed versionName. Only an exact string match shows "No update found!". Any
     * other value, including an older one, opens UpdateView.
     */
    fun checkAppUpdate(){
        // Looper.myLooper() is the calling thread's looper; this method is called from the drawer
        // listener on the main thread, so it is not null.
        Handler(Looper.myLooper()!!)
                .postDelayed({
                    val pInfo = packageManager.getPackageInfo(packageName,0)
                    if(Constant.setting.version==pInfo.versionName){
                        Toast.makeText(this,"No update found!",Toast.LENGTH_SHORT).show()
                    }else{
                        UpdateView(this).show()
                    }
                },2000)
        Toast.makeText(this,"Checking for Update..",Toast.LENGTH_SHORT).show()
    }

    /**
     * Caches the tile's image and lock overlay so onBindViewHolder does not search the view tree
     * again.
     */
    class GameHolder(view: View):RecyclerView.ViewHolder(view) {
        val image:ImageView = view.findViewById(R.id.img)
        val lock:LinearLayout = view.findViewById(R.id.lock)
    }
}
