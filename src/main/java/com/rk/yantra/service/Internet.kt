/*
 * Reports online only when the system ConnectivityManager has an active network that is connected;
 * no active network counts as offline.
 */
package com.rk.yantra.service

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a connected network.
 */
class Internet(private val ctx: Context) {

    fun isLive(): Boolean {
        val manager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
