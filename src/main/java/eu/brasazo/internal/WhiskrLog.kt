package eu.brasazo.internal

import android.util.Log

/** The library's log, under tags prefixed with "BrasaZo/". */
internal object WhiskrLog {
    fun i(tag: String, message: String) {
        Log.i("BrasaZo/$tag", message)
    }
}
