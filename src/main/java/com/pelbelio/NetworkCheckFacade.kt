/*
 * Static entry point that forwards network availability checks to NetworkChecker, callable from
 * Java through JvmStatic.
 */
package com.pelbelio

import android.content.Context

class NetworkCheckFacade {
    companion object {
        private val checker = NetworkChecker

        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            return checker.isNetworkAvailable(context)
        }
    }
}
