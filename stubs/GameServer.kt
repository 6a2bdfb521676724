// Stand-in for the game's server, which these machines can't reach: not the real server. A small
// HTTP server on 127.0.0.1 that answers the app's form POSTs (field req) from the rows in
// stubs/data.json, keeping every change in memory until it stops.
package stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Parses each POST body as URL-encoded fields, rejects the request unless its API_KEY header
 * matches the key for the current or the previous hour, and otherwise dispatches on the req field
 * to read or change the user, draw and transaction rows loaded from the data file. A bet adds its
 * option amounts into that table's staked totals and is refused once the table has a draw. A game
 * request then builds the draw from those totals and keeps it. Bets and wins set the balance to
 * the client's rest field. Every reply is JSON with status, msg and data fields, sent with HTTP
 * 200.
 */
class GameServer(dataFile: String = "stubs/data.json") {
    private val data = JSONObject(File(dataFile).readText())
    val setting: JSONObject = data.getJSONObject("setting")
    private val users = rows("users")
    private val draws = rows("draws")
    private val txns = rows("txns")
    private val staked = HashMap<String, IntArray>()
    private val options = listOf("shree", "vashikaran", "sudarshan", "vastu", "planet", "love", "tara", "grah", "matsya", "meditation")
    private val kolkata = TimeZone.getTimeZone("Asia/Kolkata")
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&")
                .filter { it.contains("=") }
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val key = exchange.requestHeaders.getFirst("API_KEY")?.trim()
            val hour = 3_600_000L
            val reply = if (key != apiKey(Date()) && key != apiKey(Date(System.currentTimeMillis() - hour))) {
                answer("0", "Invalid API key")
            } else {
                handle(form)
            }
            val out = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, out.size.toLong())
            exchange.responseBody.use { it.write(out) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun rows(name: String): MutableList<JSONObject> {
        val array = data.getJSONArray(name)
        return MutableList(array.length()) { array.getJSONObject(it) }
    }

    /** The hour's key: month, date, hour and year in Asia/Kolkata, Base64-encoded three times with line ends. */
    private fun apiKey(at: Date): String {
        fun part(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = kolkata }.format(at)
        val (month, date, hour, year) = listOf("MM", "dd", "HH", "yy").map { part(it) }
        var key = "$month$month$date$hour$hour$date$year$year$month$month".toByteArray()
        repeat(3) { key = (Base64.getEncoder().encodeToString(key) + "\n").toByteArray() }
        return String(key).trim()
    }

    private fun answer(status: String, msg: String, data: Any? = null) =
        JSONObject().put("status", status).put("msg", msg).put("data", data ?: "")

    private fun handle(form: Map<String, String>): JSONObject {
        val user = users.find { it.getString("id") == form["uid"] }
        return when (form["req"]) {
            "setting" -> answer("1", "Setting", setting)
            "login" -> users.find { it.getString("email") == form["email"] && it.getString("pass") == form["pass"] }
                ?.let { answer("1", "Login successful", it) } ?: answer("0", "Invalid client ID or password")
            "change" -> user?.let { it.put("pass", form["pass"]); answer("1", "Password changed successfully") }
                ?: answer("0", "User not found")
            "result" -> answer("1", "Results", JSONArray(draws))
            "txn" -> txns.filter { it.getString("user_id") == form["uid"] }
                .let { if (it.isEmpty()) answer("0", "No transaction found") else answer("1", "Transactions", JSONArray(it)) }
            "allbet" -> user?.let {
                if (draws.any { d -> d.getString("table_no") == form["tid"] }) return answer("0", "Betting closed for this table")
                val points = staked.getOrPut(form["tid"] ?: "") { IntArray(options.size) }
                val placed = options.indices.filter { i -> (form[options[i]]?.toInt() ?: 0) > 0 }
                placed.forEach { i -> points[i] += form.getValue(options[i]).toInt() }
                record(it, form, "0", "Bet on table ${form["tid"]}", placed.joinToString(",") { i -> options[i] + "-" + form[options[i]] })
                answer("1", "Bet placed successfully")
            } ?: answer("0", "User not found")
            "win" -> user?.let {
                record(it, form, "1", "Won on table ${form["tid"]}", "${form["col"]}-${form["val"]}")
                answer("1", "Winning amount added")
            } ?: answer("0", "User not found")
            "game" -> answer("1", "Result", draw(form["tid"] ?: ""))
            else -> answer("0", "Unknown request")
        }
    }

    /** Sets the user's balance to rest and keeps a transaction of the change, newest first. */
    private fun record(user: JSONObject, form: Map<String, String>, type: String, detail: String, extra: String) {
        val before = BigDecimal(user.getString("balance"))
        val after = BigDecimal(form["rest"])
        user.put("balance", after.toPlainString())
        val now = SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).apply { timeZone = kolkata }.format(Date())
        txns.add(0, JSONObject().put("id", (txns.size + 1).toString()).put("user_type", "user")
            .put("agent_id", form["aid"]).put("user_id", user.getString("id")).put("detail", detail)
            .put("amount", (after - before).abs().toPlainString()).put("type", type).put("date", now)
            .put("status", "1").put("extra", extra))
    }

    /** The table's draw (ddMMyyyy, hour, slot minute): made once from the points staked on it, then kept. */
    private fun draw(table: String): JSONObject = draws.find { it.getString("table_no") == table } ?: run {
        val points = staked[table] ?: IntArray(options.size)
        val minute = table.substring(10).toInt() + 5
        val hour = table.substring(8, 10).toInt().let { if (minute == 60) it % 12 + 1 else it }
        val row = JSONObject().put("id", (draws.size + 1).toString()).put("table_no", table)
            .put("draw_time", "%02d:%02d".format(hour, minute % 60))
            .put("date", "${table.substring(0, 2)}-${table.substring(2, 4)}-${table.substring(4, 8)}")
            .put("winner", "")
        options.forEachIndexed { i, name -> row.put(name, points[i].toString()) }
        draws.add(0, row)
        row
    }
}
