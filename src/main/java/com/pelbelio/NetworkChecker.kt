/*
 * Reports whether the active network uses cellular, Wi-Fi or Ethernet transport by asking
 * ConnectivityManager for that network's capabilities.
 */
package com.pelbelio

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkChecker {

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(
                ConnectivityManager::class.java,
            ) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        // With no active network the capabilities come back null, so the let block is skipped and
        // the method returns false.
        val capability =
            connectivityManager.getNetworkCapabilities(network)

        capability?.let {
            if (it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return true
            } else if (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true
            } else if (it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return true
            }
        }
        // Reached when capabilities are null or list none of the three checked transports.
        return false
    }
}
