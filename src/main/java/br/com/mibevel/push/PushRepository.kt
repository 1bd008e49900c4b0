/*
 * Each call works on the whole list under one preferences key: addPush loads it through
 * getPushList, appends the item and writes the full list back as JSON.
 */
package br.com.mibevel.push

import android.content.Context
import br.com.mibevel.push.model.PushItem
import br.com.mibevel.service.singleton.MibevelConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Keeps the received push messages in shared preferences as one JSON list, in arrival order.
 */
object PushRepository {

    private const val PREFERENCE_PUSH_LIST = "PUSH_LIST"

    fun getPushList(context: Context): MutableList<PushItem> {
        // Nothing stored yet reads as an empty list that callers can still add to.
        val json = MibevelConfig.getInstance().getSharedPreferences(context).getString(PREFERENCE_PUSH_LIST, null)
            ?: return mutableListOf()
        // The TypeToken keeps the element type, so the JSON is read back as PushItem objects.
        return Gson().fromJson(json, object : TypeToken<MutableList<PushItem>>() {}.type)
    }

    fun addPush(context: Context, item: PushItem) {
        val list = getPushList(context)
        // The new item goes last, so the stored list stays oldest first.
        list.add(item)
        MibevelConfig.getInstance().getSharedPreferences(context).edit()
            .putString(PREFERENCE_PUSH_LIST, Gson().toJson(list))
            .apply()
    }
}
