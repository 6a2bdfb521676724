/*
 * Shows the signed-in user's transaction history, fetched from the server. onCreate sets up the
 * toolbar and views, then getTransactionHistory posts a "txn" request using the user id in
 * Constant.user, so a login must have set that user first. The response's data array is parsed
 * into Transaction objects in historyList, and only after that is HistoryAdapter attached. The
 * adapter reads historyList directly, so the list must be filled before the adapter is set. Rows
 * whose extra field is non-empty carry a nested list that a tap expands or collapses.
 */
package com.rk.yantra.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.rk.yantra.R
import com.rk.yantra.adapter.ViewAdapter
import com.rk.yantra.custom.LoadingView
import com.rk.yantra.model.Transaction
import com.rk.yantra.service.Constant
import org.json.JSONObject

/**
 * Suppresses the lint warning for text built by concatenation, such as the currency-plus-amount
 * label set in onBindViewHolder.
 */
@SuppressLint("SetTextI18n")
class HistoryActivity : AppCompatActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var loadingView: LoadingView
    lateinit var sp : SharedPreferences
    /**
     * Replaced with a new list on each getTransactionHistory call and read by the inner
     * HistoryAdapter through the enclosing activity.
     */
    lateinit var historyList: MutableList<Transaction>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        sp = getSharedPreferences(packageName, Context.MODE_PRIVATE)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        recyclerView = findViewById(R.id.recyclerView)
        // Must be created before getTransactionHistory, because that method shows it straight
        // away.
        loadingView = LoadingView(this)
        getTransactionHistory()
    }

    fun getTransactionHistory(){
        loadingView.show()
        // A fresh list on every call keeps a repeated load from appending the same transactions
        // twice.
        historyList = ArrayList()
        val queue = Constant.queue(this)
        val request: StringRequest = object : StringRequest(
            Method.POST,
            Constant.baseUrl(),
            Response.Listener { response ->
                val resp = JSONObject(response)
                // Only the string "1" counts as success; any other status dismisses the loader and
                // shows the server's msg as a toast.
                if (resp.getString("status") == "1") {
                    val histories = resp.getJSONArray("data")
                    // Each element must carry all ten keys, read as strings, before it becomes a
                    // Transaction.
                    for (i in 0 until histories.length()) {
                        val history = histories.getJSONObject(i)
                        val id = history.getString("id")
                        val userType = history.getString("user_type")
                        val agentId = history.getString("agent_id")
                        val userId = history.getString("user_id")
                        val detail = history.getString("detail")
                        val amount = history.getString("amount")
                        val type = history.getString("type")
                        val date = history.getString("date")
                        val status = history.getString("status")
                        val extra = history.getString("extra")

                        val transaction = Transaction(id, userType, agentId, userId, detail, amount, type, date, status, extra)
                        historyList.add(transaction)
                    }

                    // A new adapter is attached once parsing ends, so every row appears together;
                    // the loader is dismissed on both branches.
                    recyclerView.adapter = HistoryAdapter()
                    loadingView.dismiss()
                } else {
                    loadingView.dismiss()
                    Toast.makeText(this, resp.getString("msg"), Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                loadingView.dismiss()
                // Volley transport or server errors are shown in a dialog with the error's
                // message.
                val builder = AlertDialog.Builder(this)
                builder.setMessage(error.message).create().show()
            }
        ) {
            // Every request carries the API key in an API_KEY header.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["API_KEY"] = Constant.apiKey()
                return headers
            }

            // Sent as form fields: req selects the transaction action and uid identifies whose
            // history to return.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["req"] = "txn"
                params["uid"] = Constant.user.id
                return params
            }
        }
        queue.add(request)
    }

    /**
     * An inner class, so it reads the activity's current historyList without a copy being passed
     * in.
     */
    inner class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.HistoryHolder>() {

        inner class HistoryHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: View = view.findViewById(R.id.icon)
            val des: TextView = view.findViewById(R.id.des)
            val amount: TextView = view.findViewById(R.id.amount)
            val date: TextView = view.findViewById(R.id.date)
            /**
             * A nested list inside each row that holds the comma-separated pieces of the
             * transaction's extra field.
             */
            val recyclerView : RecyclerView = view.findViewById(R.id.recyclerView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
            return HistoryHolder(view)
        }

        override fun onBindViewHolder(holder: HistoryHolder, position: Int) {
            // Type "1" gets the plus icon; every other value gets the minus icon.
            if (historyList[position].type == "1"){
                holder.icon.setBackgroundResource(R.drawable.plus)
            } else {
                holder.icon.setBackgroundResource(R.drawable.minus)
            }
            holder.des.text = historyList[position].detail
            // For example, currency "INR" and amount "250" display as "INR 250".
            holder.amount.text = Constant.setting.currency+" "+historyList[position].amount
            holder.date.text = historyList[position].date

            // Reset to hidden on every bind because holders are reused, so an expanded state from
            // one row does not carry over to another.
            holder.recyclerView.visibility = View.GONE
            // For example, extra "a,b,c" is split into three entries for ViewAdapter.
            if (historyList[position].extra != ""){
                val res = historyList[position].extra.split(",")
                holder.recyclerView.adapter = ViewAdapter(res)
            }

            holder.itemView.setOnClickListener {
                // Rows with an empty extra ignore taps, so they never expand.
                if (historyList[position].extra != ""){
                    if (holder.recyclerView.visibility == View.GONE){
                        holder.recyclerView.visibility = View.VISIBLE
                    } else {
                        holder.recyclerView.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Reads the list's size at call time, so the count tracks whatever historyList holds.
         */
        override fun getItemCount(): Int = historyList.size
    }
}
