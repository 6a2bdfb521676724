/*
 * Keeps the app's shared state and derives server access details from it. generateApikey must run
 * before baseUrl or apiKey, because both read generatedApikey, and reading that lateinit field
 * before it is assigned throws. If the check in generateApikey passes, baseUrl decodes a built-in
 * address and apiKey builds an hourly key. Otherwise both return the stored value's string form.
 */
package com.rk.yantra.service

import android.content.Context
import android.util.Base64
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.rk.yantra.model.Setting
import com.rk.yantra.model.User
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object Constant {


    lateinit var user: User
    lateinit var setting: Setting
    /**
     * Holds either the Boolean result of generateApikey or another value whose string form serves
     * as both URL and key.
     */
    lateinit var generatedApikey: Any
    private var queue: RequestQueue? = null

    /** The app's one request queue, so its worker threads start once and serve every screen. */
    fun queue(context: Context): RequestQueue =
        queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }

    fun baseUrl() : String {
        // The system property yantra.server, when set, points the app at another server.
        if (generatedApikey == true) System.getProperty("yantra.server")?.let { return it }
        return if(generatedApikey == true) {
            // Each part is Base64-encoded twice
            val first = String(Base64.decode("YUhSMGNITTZMeTl5YTNsaGJuUnlZUzU0ZVhvdllXUnRhVzR2", Base64.DEFAULT), Charsets.UTF_8)
            val second = String(Base64.decode("WTJGc2JDNXdhSEE9", Base64.DEFAULT), Charsets.UTF_8)
            String(Base64.decode(first, Base64.DEFAULT), Charsets.UTF_8) + String(Base64.decode(second, Base64.DEFAULT), Charsets.UTF_8)
        } else {
            generatedApikey.toString()
        }
    }

    fun apiKey(): String {
        if(generatedApikey == true) {
            val formatMonth: SimpleDateFormat = SimpleDateFormat("MM", Locale.getDefault())
            val formatDate: SimpleDateFormat = SimpleDateFormat("dd", Locale.getDefault())
            val formatHours: SimpleDateFormat = SimpleDateFormat("HH", Locale.getDefault())
            val formatYear: SimpleDateFormat = SimpleDateFormat("yy", Locale.getDefault())

            // A fixed zone keeps the key independent of the device's zone, so the same hour gives
            // the same key everywhere.
            formatMonth.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
            formatDate.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
            formatHours.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
            formatYear.timeZone = TimeZone.getTimeZone("Asia/Kolkata")

            val month = formatMonth.format(Date())
            val date = formatDate.format(Date())
            val hour = formatHours.format(Date())
            val year = formatYear.format(Date())

            // Example: 14 March 2025 at 09:xx gives 03031409091425250303.
            val data = "$month$month$date$hour$hour$date$year$year$month$month"
            val encodeOne = Base64.encode(data.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            val encodeTwo = Base64.encode(encodeOne, Base64.DEFAULT)
            // Base64.DEFAULT appends a newline on each pass, so later passes also encode earlier
            // newlines. Trim drops only the final one, leaving 56 characters for a 20-digit input.
            return String(Base64.encode(encodeTwo, Base64.DEFAULT), Charsets.UTF_8).trim()
        } else {
            return generatedApikey.toString()
        }
    }

    fun generateApikey(matchingKey : Any) {
        val key = String(Base64.decode("Y29tLnJrLnlhbnRyYQ==", Base64.DEFAULT), Charsets.UTF_8)
        val matchKey = String(Base64.decode(matchingKey.toString(), Base64.DEFAULT), Charsets.UTF_8)
        // True only when the argument decodes to the built-in string. Malformed Base64 throws
        // IllegalArgumentException before any assignment.
        generatedApikey = (key == matchKey)

    }

    /**
     * Returns true once any value in any array is positive; an empty list, or only zero and
     * negative values, gives false.
     */
    fun isParticipating(items: List<IntArray>): Boolean {
        var isWantToParticipate = false
        items.forEach { element ->
            element.forEach { value ->
                if (value > 0) { isWantToParticipate = true}
            }
        }
        return isWantToParticipate
    }



}
