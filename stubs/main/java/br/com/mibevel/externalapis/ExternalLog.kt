// Stand-in for the remote log service: writes to Android's log and keeps the messages in memory.
package br.com.mibevel.externalapis

import android.content.Context
import android.util.Log

object ExternalLog {

    val messages = mutableListOf<String>()

    @JvmStatic
    fun i(context: Context, message: String) {
        messages.add(message)
        Log.i(context.javaClass.simpleName, message)
    }
}
