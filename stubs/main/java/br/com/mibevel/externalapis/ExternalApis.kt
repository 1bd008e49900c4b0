// Stand-in for the analytics services (screens, events, UTM of deep links): they are services of
// others. It records what it is given in events, for a look at what the app reported.
package br.com.mibevel.externalapis

import android.app.Activity

object ExternalApis {

    val events = mutableListOf<String>()

    fun initialize(activity: Activity) {
        events.add("initialize ${activity.javaClass.simpleName}")
    }

    fun sendScreen(activity: Activity, name: String) {
        events.add("screen $name")
    }

    fun dispose(activity: Activity) {
        events.add("dispose ${activity.javaClass.simpleName}")
    }

    fun sendEmailNotifyUnavailable(productId: String?, productName: String?, skuId: String?, skuName: String?) {
        events.add("notify_unavailable $productId $productName $skuId $skuName")
    }

    fun searchResultByBrand(id: String, name: String, searchChannel: String) {
        events.add("search_by_brand $id $name $searchChannel")
    }

    fun setUtm(source: String?, medium: String?, campaign: String?) {
        events.add("utm $source $medium $campaign")
    }
}
