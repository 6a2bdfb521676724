/*
 * Fetches draw results from the server and lists them. One POST goes to Constant.baseUrl() with
 * form field req=result and an API_KEY header, queued on Constant.queue(this). Volley delivers the
 * reply on the main thread after onCreate has returned. A "status" of "1" turns each "data"
 * element into a Game and attaches a ResultAdapter; any other status shows "msg", and a network
 * failure shows the error's message.
 */
package com.rk.yantra.activity

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.rk.yantra.R
import com.rk.yantra.adapter.ResultAdapter
import com.rk.yantra.model.Game
import com.rk.yantra.service.Constant
import org.json.JSONObject

class ResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        val resultView:RecyclerView = findViewById(R.id.recyclerView)
        val toolbar:Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Filled inside the listener and handed to the adapter only after every row is added.
        val resultList = mutableListOf<Game>()

        val queue = Constant.queue(this)
        queue.add(object :
            StringRequest(Request.Method.POST,Constant.baseUrl(),
                Response.Listener { response ->
                    val resp = JSONObject(response)
                    // getString turns a numeric 1 into "1", so both a string and a number status
                    // pass this check.
                    if(resp.getString("status")=="1"){
                         val data = resp.getJSONArray("data")
                        // getString throws JSONException for any missing key, so every element
                        // needs all fifteen fields. An empty array yields an adapter with no rows.
                        for(i in 0 until data.length()){
                            val obj = data.getJSONObject(i)
                            // The arguments are positional: id, table_no, draw_time, date, then
                            // the ten named values, and winner last. Their order must match the
                            // Game constructor.
                            resultList.add(
                                Game(obj.getString("id"), obj.getString("table_no"), obj.getString("draw_time"),
                                obj.getString("date"), obj.getString("shree"), obj.getString("vashikaran"),
                                obj.getString("sudarshan"), obj.getString("vastu"), obj.getString("planet"),
                                obj.getString("love"), obj.getString("tara"), obj.getString("grah"),
                                obj.getString("matsya"), obj.getString("meditation"),obj.getString("winner")
                            )
                            )
                        }

                        // Setting the adapter after the loop means the list is complete before it
                        // is first drawn.
                        resultView.adapter = ResultAdapter(resultList, 1)

                    }else{
                        Toast.makeText(this,resp.getString("msg"),Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(this,error.message,Toast.LENGTH_SHORT).show()
                }){
            // Sent as form-encoded body fields of the POST; req=result is the only field.
            override fun getParams(): MutableMap<String, String> {
                val map = HashMap<String,String>()
                map["req"] = "result"
                return map
            }

            // Overriding getHeaders replaces Volley's default header map, so API_KEY is the only
            // extra header sent.
            override fun getHeaders(): MutableMap<String, String> {
                val map = HashMap<String,String>()
                map["API_KEY"] = Constant.apiKey()
                return map
            }
        })
    }
}
