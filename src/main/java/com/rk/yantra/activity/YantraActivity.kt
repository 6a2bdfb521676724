/*
 * Runs a timed betting screen with ten options. The user picks a coin value, taps options to stake
 * points, then places all stakes at once for the current table. Every text change of a TextClock
 * drives the timing: it rebuilds the table number, the next draw time and the countdown from the
 * shown time, and a few seconds before each slot ends it asks the server for that table's draw.
 * opPointList holds stakes not yet placed and betTableHistory holds stakes the server accepted for
 * the current table; both reset after every draw. Any change to opPointList must be followed by
 * totalBet so totals and option rows refresh. The balance lives in Constant.user and is swapped
 * for a new User after each bet or win the server confirms.
 */
package com.rk.yantra.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.rk.yantra.R
import com.rk.yantra.adapter.ResultAdapter
import com.rk.yantra.custom.ResultView
import com.rk.yantra.model.Game
import com.rk.yantra.model.User
import com.rk.yantra.service.Constant
import java.math.BigDecimal
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * These lint checks are silenced for the whole class because every adapter here refreshes its full
 * list, captures the bound position in click listeners and builds display text by concatenation.
 */
@SuppressLint("NotifyDataSetChanged", "RecyclerView", "SetTextI18n")
class YantraActivity : AppCompatActivity() {
    /**
     * totalBet calls this adapter, so totalBet must not run before onCreate assigns it.
     */
    lateinit var optionAdapter: OptionAdapter
    /**
     * Index into amtList and coinList of the chosen coin; 99 means no coin is chosen, and tapping
     * the chosen coin again returns it to 99.
     */
    var selectAmount = 99
    /**
     * Cost of one point, so 7 staked points cost 70 from the balance.
     */
    val price = 10
    /**
     * Slot length in minutes: the clock minute is rounded down by it for the table number and up
     * by it for the next draw time.
     */
    val gap = 5
    /**
     * Kept in the same order as amtList, so the coin at position n is worth amtList[n] points.
     */
    val coinList =
        intArrayOf(
            R.drawable.ic_coin_10,
            R.drawable.ic_coin_20,
            R.drawable.ic_coin_50,
            R.drawable.ic_coin_100,
            R.drawable.ic_coin_200
        )

    /**
     * Indexed in parallel with opNameList and opPointList; position n of each refers to the same
     * option.
     */
    val optionList =
        intArrayOf(
            R.drawable.prod_1,
            R.drawable.prod_2,
            R.drawable.prod_3,
            R.drawable.prod_4,
            R.drawable.prod_5,
            R.drawable.prod_6,
            R.drawable.prod_7,
            R.drawable.prod_8,
            R.drawable.prod_9,
            R.drawable.prod_10
        )
    /**
     * These names are also the form keys for each option's stake in betOnAllGame and the winner
     * names matched in getGame, so their order must stay aligned with optionList and opPointList.
     */
    val opNameList =
        arrayOf(
            "shree",
            "vashikaran",
            "sudarshan",
             "vastu",
            "planet",
             "love",
             "tara",
            "grah",
             "matsya",
            "meditation"
        )
    /**
     * Pending points per option, always replaced by a fresh array rather than zeroed in place;
     * arrays already stored in betTableHistory therefore keep their values after a reset.
     */
    var opPointList = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

    /**
     * Points added per tap for each coin; with coin 2 chosen, each option tap adds 5 points.
     */
    val amtList = intArrayOf(1, 2, 5, 10, 20)
    /**
     * Rebuilt on every clock tick and sent as tid with bets and draw requests; it stays empty
     * until the first tick.
     */
    var tableNo = ""
    /**
     * Credit per winning point: 4 winning points add 400 to the balance.
     */
    val win = 100

    lateinit var notice: TextView
    lateinit var btnBet: AppCompatButton
    lateinit var openBal: TextView
    lateinit var ticket: TextView
    lateinit var amount: TextView
    lateinit var date: TextView
    lateinit var drawAt: TextView
    lateinit var remain: TextView
    lateinit var time: TextClock
    lateinit var resultView: RecyclerView
    lateinit var optionView: RecyclerView
    /**
     * getGameResult creates this list and shares it with resultAdapter.
     */
    lateinit var resultList: MutableList<Game>
    /**
     * One stake array per bet the server accepted for the current table; getGame adds up the
     * winning option's entries across all of them.
     */
    lateinit var betTableHistory: MutableList<IntArray>
    lateinit var resultAdapter: ResultAdapter


    /**
     * The order matters: views are looked up before getGameResult sets resultView's adapter and
     * before any listener can call totalBet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen awake while this activity is showing, so the countdown and the coming
        // draw stay in view.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_yantra)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The two non-null assertions depend on the toolbar having just been set as the action
        // bar.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The up arrow asks for confirmation, then opens MainActivity and finishes this screen,
        // dropping any stakes not yet placed; the back callback below does the same.
        toolbar.setNavigationOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this@YantraActivity)
            builder.setMessage("Are you sure! if you want to back previous page, all your position will be remove?")
                .setPositiveButton("Yes") { dialog, _ ->
                    dialog.dismiss()
                    startActivity(Intent(this@YantraActivity, MainActivity::class.java))
                    finish()
                }
                .setNegativeButton("No") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }

        notice = findViewById(R.id.notice)
        btnBet = findViewById(R.id.btnBet)
        openBal = findViewById(R.id.opBal)
        ticket = findViewById(R.id.ticket)
        amount = findViewById(R.id.amt)
        date = findViewById(R.id.date)
        drawAt = findViewById(R.id.dtime)
        remain = findViewById(R.id.remain)
        time = findViewById(R.id.time)
        optionView = findViewById(R.id.optionView)
        resultView = findViewById(R.id.resultView)


        // A TextView marquee only scrolls while the view is selected or focused, so selecting it
        // lets the notice scroll without focus.
        notice.isSelected=true

        // Shown date in the device time zone; the tick handler below refreshes it.
        val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        date.text = simpleDateFormat.format(Date())

        // The balance is stored as a string and shown as a double, so "250" appears as "250.0".
        openBal.text = Constant.user.balance.toDouble().toString()
        ticket.text = "0.0"
        amount.text = "0.0"

        notice.text=Constant.setting.notice

        // This assigns resultList and resultAdapter, which getGame needs later when a draw
        // arrives.
        getGameResult()
        betTableHistory = mutableListOf()
        optionAdapter = OptionAdapter()
        optionView.adapter = optionAdapter

        // Coin picker: each row shows one coin image, and the chosen coin spins.
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter =
            object : RecyclerView.Adapter<CoinHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoinHolder {
                    return CoinHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_amount, parent, false)
                    )
                }

                // Recycled holders may still carry an earlier spin, so rows that are not chosen
                // clear their animation on every bind.
                override fun onBindViewHolder(holder: CoinHolder, position: Int) {
                    holder.image.setImageResource(coinList[position])
                    if (selectAmount == position) {
                        // A full turn around the image centre (pivot 0.5, 0.5 of itself), repeated
                        // without end at one turn per 2.5 seconds.
                        val rotate =
                            RotateAnimation(
                                0F,
                                360F,
                                Animation.RELATIVE_TO_SELF,
                                0.5f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f
                            )
                        rotate.repeatCount = Animation.INFINITE
                        rotate.duration = 2500
                        rotate.interpolator = LinearInterpolator()
                        holder.image.startAnimation(rotate)
                    } else {
                        holder.image.clearAnimation()
                    }
                    // Tapping toggles the choice. A full refresh rebinds every row, so the coin
                    // chosen before stops spinning.
                    holder.itemView.setOnClickListener {
                        selectAmount = if (selectAmount == position) 99 else position
                        notifyDataSetChanged()
                    }
                }

                override fun getItemCount(): Int {
                    return coinList.size
                }
            }
        // Clear only zeroes pending stakes; bets already accepted in betTableHistory still count
        // in the draw.
        findViewById<AppCompatButton>(R.id.btnClear).setOnClickListener {
            val builder = AlertDialog.Builder(this@YantraActivity)
            builder.setMessage("Are you sure! that you want to clear all selection?")
                .setPositiveButton("Yes") { dialog, _ ->
                    opPointList = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
                    totalBet()
                    dialog.dismiss()
                }
                .setNegativeButton("No") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }

        findViewById<AppCompatButton>(R.id.btnHistory).setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }

        // Day prefix of the table number, formatted as ddMMyyyy in the Asia/Kolkata time zone.
        val sdf = SimpleDateFormat("ddMMyyyy", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("Asia/Kolkata")

        // The parsing needs the clock text as hour:minute:second, then a space and the AM/PM
        // marker; any other shape throws when the text is split.
        time.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Read each tick, so a screen kept open past midnight moves to the new day.
                    val day = sdf.format(Date())
                    date.text = simpleDateFormat.format(Date())
                    // "03:47:15 PM" gives part ["03", "47", "15 PM"] and subpart ["15", "PM"].
                    val part = time.text.toString().split(":")
                    val subpart = part[2].split(" ")

                    // Table number: date, hour and the start minute of the current slot
                    val now = (part[1].toInt() / gap) * gap
                    // At 03:47 the slot start is 47 / 5 * 5 = 45, giving day + "03" + "45". At
                    // 03:02 it is 0, padded to "00".
                    tableNo =
                        if (now >= 60) {
                            day + part[0] + "00"
                        } else {
                            if (now.toString().length == 1)
                                day + part[0] + "0" + now.toString()
                            else
                                day + part[0] + now.toString()
                        }

                    // Next slot boundary: minute 47 gives 50, and minute 57 gives 60, which the
                    // branch below turns into the next hour.
                    val next = ((part[1].toInt() / gap) + 1) * gap
                    val drawTime =
                        if (next >= 60) {
                            // The hour's last slot draws on the next hour; from 11 that also
                            // turns AM to PM and back.
                            val hour = part[0].toInt() % 12 + 1
                            // 11:57 AM gives hour 12, and since "AM" sits at index 0 of
                            // amPmStrings, half becomes amPm[1], so "12:00 PM". 12:57 PM gives
                            // hour 1 and keeps PM: "01:00 PM".
                            val amPm = DateFormatSymbols.getInstance().amPmStrings
                            // The marker on the clock must be one of the default locale's
                            // amPmStrings, or indexOf finds nothing.
                            val half = if (hour == 12) amPm[1 - amPm.indexOf(subpart[1])] else subpart[1]
                            (if (hour < 10) "0" else "") + hour + ":" + "00" + " " + half
                        } else {
                            // A next boundary of 5 becomes "05", so 03:02 PM draws at "03:05 PM".
                            if (next.toString().length == 1)
                                part[0] + ":" + "0" + next.toString() + " " + subpart[1]
                            else
                                part[0] + ":" + next.toString() + " " + subpart[1]
                        }
                    drawAt.text = drawTime

                    // At 03:47:15 the next boundary is 50, so restM = 50 - 47 - 1 = 2 and restS =
                    // 60 - 15 = 45, shown as "2 Min 45 Sec".
                    val restM = next - part[1].toInt() - 1
                    val restS = 60 - subpart[0].toInt()
                    remain.text =
                        if (restM > 0) {
                            "$restM Min $restS Sec"
                        } else {
                            "00 Min $restS Sec"
                        }

                    // Fetch the draw result shortly before the slot ends
                    if (restM == 0 && restS == 3) {
                        // This matches second 57 of the slot's last minute, such as 03:49:57. At
                        // that moment tableNo still names the slot that is ending, so the draw and
                        // any win go to that table.
                        getGame()
                    }
                }
            }
        )

        // Nothing happens when no points are staked. Otherwise the balance must cover points times
        // price, so 7 points need at least 70.
        btnBet.setOnClickListener {
            var allPoint = 0
            opPointList.forEach {
                allPoint += it
            }
            if (allPoint > 0) {
                if (Constant.user.balance.toInt() >= allPoint * price) {
                    // The live opPointList array is passed in; on success betOnAllGame keeps it in
                    // betTableHistory and replaces opPointList with a new array.
                    betOnAllGame(opPointList, allPoint)
                } else {
                    Toast.makeText(this, "Not enough balance", Toast.LENGTH_SHORT).show()
                }
            }
        }

        findViewById<AppCompatButton>(R.id.btnAll).setOnClickListener {
            startActivity(Intent(this@YantraActivity, ResultActivity::class.java))
        }

        // The system back button asks the same confirmation as the toolbar arrow.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this@YantraActivity)
                    builder.setMessage("Are you sure! if you want to back previous page, all your position will be remove?")
                        .setPositiveButton("Yes") { dialog, _ ->
                            dialog.dismiss()
                            startActivity(Intent(this@YantraActivity, MainActivity::class.java))
                            finish()
                        }
                        .setNegativeButton("No") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }
            }
        )
    }

    /**
     * One row per option, showing its icon, capitalised name and pending points; a tap adds the
     * chosen coin's value.
     */
    inner class OptionAdapter : RecyclerView.Adapter<OptionHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
            return OptionHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_option, parent, false)
            )
        }

        override fun onBindViewHolder(holder: OptionHolder, position: Int) {
            holder.icon.setImageResource(optionList[position])
            // "shree" is shown as "Shree".
            holder.title.text =
                opNameList[position].substring(0, 1).uppercase() +
                        opNameList[position].substring(1)
            // The count is left blank while the option has no pending points.
            holder.button.text = if (opPointList[position] > 0) opPointList[position].toString() else ""

            holder.itemView.setOnClickListener {
                // Inside apply, this is selectAmount. With coin 3 chosen a tap adds 10 points;
                // with 99 the stakes stay unchanged, but totals still refresh.
                selectAmount.apply {
                    if (this != 99) opPointList[position] =
                        opPointList[position] + amtList[this]
                }
                totalBet()
            }
        }

        override fun getItemCount(): Int {
            return optionList.size
        }
    }

    /**
     * Views of an option row, looked up once when the holder is created.
     */
    class OptionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
        val button: AppCompatButton = view.findViewById(R.id.coin)
    }

    class CoinHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.coin)
    }

    /**
     * col holds the stakes per option and value their total. The new balance is computed from the
     * current balance before sending: "250" minus 10 × 7 gives "180". It is sent as rest and
     * applied locally only when the server answers status "1".
     */
    fun betOnAllGame(col: IntArray, value: Int) {
        val balance = BigDecimal(Constant.user.balance).subtract(BigDecimal(price * value))
        val queue: RequestQueue = Constant.queue(this@YantraActivity)
        val request: StringRequest =
            object : StringRequest(Method.POST, Constant.baseUrl(),
                Response.Listener<String> { response ->
                    val resp = JSONObject(response)
                    // Only a bet that the server took costs the balance and counts in the draw.
                    if (resp.getString("status") == "1") {
                        // User is rebuilt with only the balance changed; every other field is
                        // copied from the current user.
                        Constant.user = User(
                            Constant.user.id,
                            Constant.user.name,
                            Constant.user.email,
                            Constant.user.pass,
                            balance.toString(),
                            Constant.user.photo,
                            Constant.user.agent,
                            Constant.user.status
                        )
                        // A new array replaces the pending stakes, while col still points to the
                        // old array, which is the one stored in history below.
                        opPointList = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
                        totalBet()
                        openBal.text = Constant.user.balance.toDouble().toString()
                        betTableHistory.add(col)
                    }

                    // The server's msg is shown whether the bet was accepted or refused.
                    Toast.makeText(this@YantraActivity, resp.getString("msg"), Toast.LENGTH_SHORT)
                        .show()
                },
                Response.ErrorListener { error ->
                    val builder = AlertDialog.Builder(this@YantraActivity)
                    // On a network error only a dialog appears; pending stakes and the balance
                    // stay as they were.
                    builder.setMessage(error.message).create().show()
                }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    // The form carries the total points, one field per option name with its
                    // points, the computed balance, the user and agent ids, and the table number.
                    val params = HashMap<String, String>()
                    params["req"] = "allbet"
                    params["val"] = value.toString()
                    params[opNameList[0]] = col[0].toString()
                    params[opNameList[1]] = col[1].toString()
                    params[opNameList[2]] = col[2].toString()
                    params[opNameList[3]] = col[3].toString()
                    params[opNameList[4]] = col[4].toString()
                    params[opNameList[5]] = col[5].toString()
                    params[opNameList[6]] = col[6].toString()
                    params[opNameList[7]] = col[7].toString()
                    params[opNameList[8]] = col[8].toString()
                    params[opNameList[9]] = col[9].toString()
                    params["rest"] = balance.toString()
                    params["uid"] = Constant.user.id
                    params["aid"] = Constant.user.agent
                    params["tid"] = tableNo
                    return params
                }

                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    // Every request in this class sends the key from Constant.apiKey() in this
                    // header.
                    headers["API_KEY"] = Constant.apiKey()
                    return headers
                }
            }
        queue.add(request)
    }

    /**
     * Asks the server for the draw of the current table, works out the winning option index,
     * settles any accepted stakes, then resets all stakes for the next slot.
     */
    fun getGame() {
        val queue: RequestQueue = Constant.queue(this@YantraActivity)
        val request: StringRequest =
            object : StringRequest(Method.POST, Constant.baseUrl(),
                Response.Listener<String> { response ->
                    val resp = JSONObject(response)
                    if (resp.getString("status") == "1") {
                        val obj = resp.getJSONObject("data")
                        val game = Game(
                            obj.getString("id"),
                            obj.getString("table_no"),
                            obj.getString("draw_time"),
                            obj.getString("date"),
                            obj.getString("shree"),
                            obj.getString("vashikaran"),
                            obj.getString("sudarshan"),
                            obj.getString("vastu"),
                            obj.getString("planet"),
                            obj.getString("love"),
                            obj.getString("tara"),
                            obj.getString("grah"),
                            obj.getString("matsya"),
                            obj.getString("meditation"),
                            obj.getString("winner")
                        )

                        // With no named winner, the option with the smallest value wins, and the
                        // first such option wins a tie: values [5, 3, 3, …] give index 1.
                        val index =
                            if (game.winner == "") {
                                val result = listOf(
                                    game.shree.toInt(),
                                    game.vashikaran.toInt(),
                                    game.sudarshan.toInt(),
                                    game.vastu.toInt(),
                                    game.planet.toInt(),
                                    game.love.toInt(),
                                    game.tara.toInt(),
                                    game.grah.toInt(),
                                    game.matsya.toInt(),
                                    game.meditation.toInt()
                                )
                                result.indexOf(result.min())
                            } else {
                                // A named winner is matched case-insensitively against opNameList,
                                // so "Tara" gives 6.
                                opNameList.asList().indexOf(game.winner.lowercase())
                            }

                        // Stakes are only summed when Constant.isParticipating accepts this
                        // table's history.
                        if (Constant.isParticipating(betTableHistory)) {
                            var totalPoint = 0
                            // Only the winning option's stakes count: two accepted bets with 3 and
                            // 2 points on it give 5, and winOnGame then credits 500.
                            betTableHistory.forEach {
                                if (it[index] > 0) totalPoint += it[index]
                            }
                            if (totalPoint > 0) {
                                // The third argument passed is true for a win, false for a loss
                                // and null when the user is not participating.
                                ResultView(this@YantraActivity, index, true).show()
                                winOnGame(tableNo, opNameList[index], totalPoint)
                            } else {
                                ResultView(this@YantraActivity, index, false).show()
                            }
                        } else {
                            ResultView(this@YantraActivity, index, null).show()
                        }
                        // After every draw, pending and accepted stakes are both dropped so the
                        // next slot starts empty.
                        opPointList = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
                        betTableHistory = mutableListOf()
                        totalBet()
                        // The new draw goes to the list adapter that getGameResult set up.
                        resultAdapter.addResult(game)
                    } else {
                        Toast.makeText(
                            this@YantraActivity,
                            resp.getString("msg"),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        // A refused draw request still resets all stakes, just as a completed draw
                        // does.
                        opPointList = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
                        betTableHistory = mutableListOf()
                        totalBet()
                    }
                },
                Response.ErrorListener { error ->
                    val builder = AlertDialog.Builder(this@YantraActivity)
                    builder.setMessage(error.message).create().show()
                    // A network failure also drops every stake for this table.
                    opPointList = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
                    betTableHistory = mutableListOf()
                    totalBet()
                }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["req"] = "game"
                    params["tid"] = tableNo
                    return params
                }

                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["API_KEY"] = Constant.apiKey()
                    return headers
                }
            }
        queue.add(request)
    }

    /**
     * The list and adapter are set up empty first. The server's past results then fill the same
     * list, and a new adapter is attached over it.
     */
    fun getGameResult() {
        resultList = mutableListOf()
        // Shown from the start, so a draw can top the list even when this request fails.
        resultAdapter = ResultAdapter(resultList, 0)
        resultView.adapter = resultAdapter
        val queue: RequestQueue = Constant.queue(this@YantraActivity)
        val request: StringRequest =
            object : StringRequest(Method.POST, Constant.baseUrl(),
                Response.Listener<String> { response ->
                    val resp = JSONObject(response)
                    if (resp.getString("status") == "1") {
                        val games = resp.getJSONArray("data")
                        for (i in 0 until games.length()) {
                            val obj = games.getJSONObject(i)
                            resultList.add(
                                Game(
                                    obj.getString("id"),
                                    obj.getString("table_no"),
                                    obj.getString("draw_time"),
                                    obj.getString("date"),
                                    obj.getString("shree"),
                                    obj.getString("vashikaran"),
                                    obj.getString("sudarshan"),
                                    obj.getString("vastu"),
                                    obj.getString("planet"),
                                    obj.getString("love"),
                                    obj.getString("tara"),
                                    obj.getString("grah"),
                                    obj.getString("matsya"),
                                    obj.getString("meditation"),
                                    obj.getString("winner")
                                )
                            )
                        }

                        // A fresh adapter over the now filled list redraws every row instead of
                        // notifying the old one.
                        resultAdapter = ResultAdapter(resultList, 0)
                        resultView.adapter = resultAdapter
                    } else {
                        Toast.makeText(
                            this@YantraActivity,
                            resp.getString("msg"),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(this@YantraActivity, error.message, Toast.LENGTH_SHORT).show()
                }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["req"] = "result"
                    return params
                }

                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["API_KEY"] = Constant.apiKey()
                    return headers
                }
            }
        queue.add(request)
    }

    /**
     * tblno is passed in rather than read from tableNo, so the win is credited to the table that
     * was drawn. The credit is win times value added to the current balance: 5 points on "180"
     * gives "680". It is sent as rest and applied only on status "1".
     */
    fun winOnGame(tblno: String, col: String, value: Int) {
        val balance = BigDecimal(Constant.user.balance).add(BigDecimal(win * value))
        val queue: RequestQueue = Constant.queue(this@YantraActivity)
        val request: StringRequest =
            object : StringRequest(Method.POST, Constant.baseUrl(),
                Response.Listener<String> { response ->
                    val resp = JSONObject(response)
                    // Only a win that the server recorded raises the balance.
                    if (resp.getString("status") == "1") {
                        Constant.user = User(
                            Constant.user.id,
                            Constant.user.name,
                            Constant.user.email,
                            Constant.user.pass,
                            balance.toString(),
                            Constant.user.photo,
                            Constant.user.agent,
                            Constant.user.status
                        )
                        // Only the shown balance is refreshed here; stakes were already reset by
                        // getGame.
                        openBal.text = Constant.user.balance.toDouble().toString()
                    }
                    Toast.makeText(this@YantraActivity, resp.getString("msg"), Toast.LENGTH_SHORT)
                        .show()
                },
                Response.ErrorListener { error ->
                    val builder = AlertDialog.Builder(this@YantraActivity)
                    builder.setMessage(error.message).create().show()
                }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    // The form names the winning option in col, with its points, the credited
                    // balance, the user and agent ids, and the table.
                    params["req"] = "win"
                    params["col"] = col
                    params["val"] = value.toString()
                    params["rest"] = balance.toString()
                    params["uid"] = Constant.user.id
                    params["aid"] = Constant.user.agent
                    params["tid"] = tblno
                    return params
                }

                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["API_KEY"] = Constant.apiKey()
                    return headers
                }
            }
        queue.add(request)
    }

    /**
     * Adds up the pending points, shows the bet button only when they are above zero, and shows
     * points and cost as doubles: 7 points show "7.0" and "70.0". The option rows are then rebound
     * so each one shows its new count.
     */
    fun totalBet() {
        var total = 0
        opPointList.forEach {
            total += it
        }
        if (total > 0)
            btnBet.visibility = View.VISIBLE else
            btnBet.visibility = View.GONE

        ticket.text = total.toDouble().toString()
        amount.text = (price * total).toDouble().toString()
        optionAdapter.notifyDataSetChanged()
    }
}
