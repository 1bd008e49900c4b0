// Stand-in for the push service's wrapper (a service of others): keeps the external user id that
// the app gives it, and hands each received notification to the app's store of push messages.
package br.com.mibevel.base.push

import android.content.Context
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.push.PushRepository
import br.com.mibevel.push.model.Push
import br.com.mibevel.push.model.PushItem

object OneSignal {

    var externalUserId: String? = null
        private set

    @JvmStatic
    fun setExternalUserId(client: ClientData) {
        externalUserId = client.id
    }

    /**
     * A notification arrived: its title, its message and the redirect in its data.
     */
    @JvmStatic
    fun notificationReceived(context: Context, title: String?, message: String?, redirect: Redirect?) {
        PushRepository.addPush(context, PushItem(title, message, Push(redirect)))
    }
}
