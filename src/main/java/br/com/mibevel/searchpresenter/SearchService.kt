package br.com.mibevel.searchpresenter

import android.content.Context
import br.com.mibevel.provider.model.NotifyMe
import br.com.mibevel.service.Service
import com.android.volley.Request

/**
 * The shop's search API calls.
 */
class SearchService private constructor() {

    /**
     * Registers notifyMe's email to be told when its SKU is back in stock.
     */
    fun notifyMe(notifyMe: NotifyMe, callback: SearchCallback.NotifyMeReturn) {
        Service.request<Any>(Request.Method.POST, "notifyme", notifyMe, Any::class.java,
            { callback.returnSuccess() }, { callback.returnError(it) })
    }

    companion object {
        private val instance = SearchService()

        @JvmStatic
        fun getInstance(context: Context): SearchService = instance
    }
}
