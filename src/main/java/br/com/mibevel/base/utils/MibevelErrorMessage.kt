package br.com.mibevel.base.utils

import android.content.Context
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.MibevelError

/**
 * A message for the user about an error.
 */
object MibevelErrorMessage {

    /**
     * No answer from the server (code -1): the connection failed. An answer with a message: that
     * message. Anything else: a generic one.
     */
    @JvmStatic
    fun getMessage(context: Context, error: MibevelError): String = when {
        error.httpCode == 0 && error.code == -1 -> context.getString(R.string.error_no_connection)
        error.httpCode != 0 && !error.message.isNullOrEmpty() -> error.message!!
        else -> context.getString(R.string.gone_wrong)
    }
}
