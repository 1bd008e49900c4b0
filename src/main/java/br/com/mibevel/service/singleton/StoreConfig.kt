package br.com.mibevel.service.singleton

import br.com.mibevel.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.ConfigurationSalesChannels
import br.com.mibevel.service.MibevelApplication
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * The store's configuration, read once from the bundled res/raw/store_config.json and kept in
 * memory. A missing key reads as null (false for getBoolean).
 */
object StoreConfig {

    private var json: JsonObject? = null

    private val config: JsonObject
        get() = json ?: MibevelApplication.getInstance().resources.openRawResource(R.raw.store_config).reader().use {
            Gson().fromJson(it, JsonObject::class.java)
        }.also { json = it }

    private fun get(key: ConfigurationEnum) = config.get(key.name)?.takeUnless { it.isJsonNull }

    @JvmStatic
    fun getBoolean(key: ConfigurationEnum): Boolean = get(key)?.asBoolean ?: false

    @JvmStatic
    fun getString(key: ConfigurationEnum): String? = get(key)?.asString

    /**
     * The value as JSON text, to be read into a model.
     */
    @JvmStatic
    fun getJson(key: ConfigurationEnum): String? = get(key)?.toString()

    /**
     * The value as plain Java values: a Map for an object, a List for an array.
     */
    @JvmStatic
    fun getObjectAny(key: ConfigurationEnum): Any? = get(key)?.let { Gson().fromJson(it, Any::class.java) }

    @JvmStatic
    fun getConfigurationSalesChannels(key: ConfigurationEnum): ConfigurationSalesChannels? =
        get(key)?.let { Gson().fromJson(it, ConfigurationSalesChannels::class.java) }
}
