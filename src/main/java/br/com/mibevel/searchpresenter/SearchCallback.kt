/*
 * Callback for the notify-me request: success, or the request's MibevelError.
 */
package br.com.mibevel.searchpresenter

import br.com.mibevel.provider.model.MibevelError

interface SearchCallback {

    interface NotifyMeReturn {
        fun returnSuccess()

        fun returnError(error: MibevelError)
    }
}
