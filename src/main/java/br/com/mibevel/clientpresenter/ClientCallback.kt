/*
 * Two listener interfaces grouped in an empty interface: sendPin answers through StringReturn and
 * userLogin through ClientReturn.
 */
package br.com.mibevel.clientpresenter

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError

/**
 * Answers of ClientService's calls.
 */
interface ClientCallback {

    interface StringReturn {
        fun returnSuccess(message: String)

        fun returnError(error: MibevelError)
    }

    interface ClientReturn {
        fun returnSuccess(client: ClientData)

        fun returnError(error: MibevelError)
    }
}
