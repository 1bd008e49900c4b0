// Stand-in for the push service's wrapper (a service of others): keeps the external user id that
// the app gives it.
package br.com.mibevel.base.push

import br.com.mibevel.provider.model.ClientData

object OneSignal {

    var externalUserId: String? = null
        private set

    @JvmStatic
    fun setExternalUserId(client: ClientData) {
        externalUserId = client.id
    }
}
