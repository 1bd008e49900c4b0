/*
 * Keeps the service settings (API URLs, scope, session key, client token, delivery info, sales
 * channel and tele-sales credentials) in SharedPreferences, with an in-memory copy of each value.
 * A getter returns its backing field and goes to storage only while that field is null, falling
 * back to a resource string or an empty string. A setter updates the field first and then writes
 * or removes the key with apply(). The two object-valued settings are stored as Gson JSON. Context
 * and preferences are looked up through MibevelApplication and MibevelConfig on every access, so
 * the application instance must exist before any property is read.
 */
package br.com.mibevel.service.singleton

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

import br.com.mibevel.R
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.provider.model.TeleSalesCredentials
import br.com.mibevel.service.MibevelApplication

import com.google.gson.Gson

import kotlin.ReplaceWith

object MibevelServiceConfig {

    private const val SALES_CHANNEL_KEY = "MibevelServiceConfigSalesChannelKey"
    private const val TELE_SALES_KEY = "MibevelServiceConfigTeleSalesKey"
    private const val DELIVERY_INFO = "MibevelServiceConfigDeliveryInfo"
    private const val SCOPE_KEY = "MibevelServiceConfigScopeKey"
    private const val SERVICE_URL_KEY = "ServiceUrlKey"
    private const val SERVICE_INTEGRATION_URL_KEY = "ServiceIntegrationUrlKey"
    private const val CLIENT_TOKEN = "MibevelClientToken"
    private const val SESSION_KEY = "SessionKey"

    /**
     * A null field means not yet loaded, so the matching getter rereads storage on its next call.
     */
    private var mUrl: String? = null
    private var mIntegration: String? = null
    private var mClientToken: String? = null
    private var mScope: String? = null
    private var mSessionKey: String? = null
    private var mDeliveryInfo: String? = null
    private var mSalesChannel: SalesChannel? = null
    private var mTeleSalesCredentials: TeleSalesCredentials? = null

    /**
     * Reads the Settings.Secure value whose key is the literal below with its first character
     * dropped.
     */
    @JvmStatic
    val deviceId: String
        get() {
            val id = " android_id".substring(1)
            return Settings.Secure.getString(context.contentResolver, id)
        }

    @JvmStatic
    val versionName: String
        get() {
            // Any failure in the package lookup yields "0.0.0" instead of an exception.
            return try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                pInfo.versionName
            } catch (e: Exception) {
                "0.0.0"
            }
        }

    /**
     * Both timeouts are reread from integer resources on each access and never cached.
     */
    @JvmStatic
    val requestTimeoutMilliseconds: Int
        get() = context.resources.getInteger(R.integer.MIBEVEL_SERVICE_REQUEST_TIMEOUT)

    @JvmStatic
    val requestPlaceOrderTimeoutMilliseconds: Int
        get() = context.resources.getInteger(R.integer.MIBEVEL_SERVICE_REQUEST_TIMEOUT_PLACE_ORDER)

    @JvmStatic
    var url: String
        get() {
            // Until a URL is stored, the MIBEVEL_API resource string is the default.
            if (mUrl == null) {
                // A stored value wins over the resource default, even when it is an empty string.
                mUrl = sharedPreference.getString(SERVICE_URL_KEY, context.getString(R.string.MIBEVEL_API))
            }
            return mUrl!!
        }
        set(url) {
            mUrl = url

            // The cache changes at once, while apply() writes to disk later, so reads in this
            // process see the new value immediately.
            sharedPreference.edit().putString(SERVICE_URL_KEY, url).apply()
        }

    var integration: String
        get() {
            if (mIntegration == null) {
                mIntegration = sharedPreference.getString(SERVICE_INTEGRATION_URL_KEY, context.getString(R.string.MIBEVEL_NEW_API_URL))

                // Unlike url, an empty stored value also falls back, so a stored "" gives the
                // MIBEVEL_NEW_API_URL string.
                if (mIntegration.isNullOrEmpty()) {
                    mIntegration = context.getString(R.string.MIBEVEL_NEW_API_URL)
                }
            }

            return mIntegration!!
        }
        set(url) {
            mIntegration = url

            sharedPreference.edit().putString(SERVICE_INTEGRATION_URL_KEY, url).apply()
        }

    @JvmStatic
    var scope: String
        get() {
            if (mScope == null) {
                mScope = sharedPreference.getString(SCOPE_KEY, context.getString(R.string.MIBEVEL_STORE_DEEPLINK))
            }
            return mScope!!
        }
        set(scope) {
            mScope = scope

            sharedPreference.edit().putString(SCOPE_KEY, scope).apply()
        }

    @JvmStatic
    var sessionKey: String
        get() {
            if (mSessionKey == null) {
                // With nothing stored this caches and returns "", so the getter never returns
                // null.
                mSessionKey = sharedPreference.getString(SESSION_KEY, "")
            }
            return mSessionKey!!
        }
        set(sessionKey) {
            mSessionKey = sessionKey

            sharedPreference.edit().putString(SESSION_KEY, sessionKey).apply()
        }

    @JvmStatic
    var deliveryInfo: String?
        get() {
            if (mDeliveryInfo == null) {
                mDeliveryInfo = sharedPreference.getString(DELIVERY_INFO, "")
            }
            return mDeliveryInfo
        }
        set(deliveryInfo) {
            mDeliveryInfo = deliveryInfo

            // Setting null removes the key, and the null field makes the next get reload from
            // storage. That reload finds no key and returns "", not null.
            if (deliveryInfo == null) {
                sharedPreference.edit().remove(DELIVERY_INFO).apply()
            } else {
                sharedPreference.edit().putString(DELIVERY_INFO, deliveryInfo).apply()
            }

        }


    @JvmStatic
    var teleSalesCredentials: TeleSalesCredentials?
        get() {
            if (mTeleSalesCredentials == null) {
                try {
                    // An empty stored string makes Gson return null. Malformed JSON throws and is
                    // caught, leaving null, so every later get tries the parse again.
                    mTeleSalesCredentials = Gson().fromJson(sharedPreference.getString(TELE_SALES_KEY, ""), TeleSalesCredentials::class.java)
                } catch (e: Exception) {
                    mTeleSalesCredentials = null
                }

            }
            return mTeleSalesCredentials
        }
        set(teleSalesCredentials) {
            mTeleSalesCredentials = teleSalesCredentials

            if (teleSalesCredentials == null) {
                sharedPreference.edit().remove(TELE_SALES_KEY).apply()
            } else {
                // Serialized with a new Gson instance, in the same JSON form the getter reads
                // back.
                sharedPreference.edit().putString(TELE_SALES_KEY, Gson().toJson(teleSalesCredentials)).apply()
            }
        }

    @JvmStatic
    var salesChannel: SalesChannel?
        get() {
            if (mSalesChannel == null) {
                try {
                    // Same lazy parse as the tele-sales credentials. A missing or unreadable entry
                    // gives null and is retried on the next read.
                    mSalesChannel = Gson().fromJson(sharedPreference.getString(SALES_CHANNEL_KEY, ""), SalesChannel::class.java)
                } catch (e: Exception) {
                    mSalesChannel = null
                }

            }
            return mSalesChannel
        }
        set(salesChannel) {
            mSalesChannel = salesChannel

            if (salesChannel == null) {
                sharedPreference.edit().remove(SALES_CHANNEL_KEY).apply()
            } else {
                sharedPreference.edit().putString(SALES_CHANNEL_KEY, Gson().toJson(salesChannel)).apply()
            }
        }

    @JvmStatic
    var clientToken: String?
        get() {
            if (mClientToken == null) {

                // getString throws if the key holds a value of another type. The catch turns that
                // into null.
                try {
                    mClientToken = sharedPreference.getString(CLIENT_TOKEN, "")
                } catch (e: Exception) {
                    mClientToken = null
                }

            }
            return mClientToken
        }
        set(clientToken) {
            this.mClientToken = clientToken

            if (clientToken == null) {
                sharedPreference.edit().remove(CLIENT_TOKEN).apply()
            } else {
                sharedPreference.edit().putString(CLIENT_TOKEN, clientToken).apply()
            }
        }

    /**
     * Returns the object itself, so Java callers using the instance reach the same cached state as
     * the static members.
     */
    @JvmStatic
    @Deprecated(message = "Use the static call", replaceWith = ReplaceWith(""))
    val instance: MibevelServiceConfig
        get() = this

    private val context: Context
        get() = MibevelApplication.getInstance()

    /**
     * Resolved on every use rather than held, so changes made by MibevelConfig are always seen
     * here.
     */
    private val sharedPreference: SharedPreferences
        get() = MibevelConfig.getInstance().getSharedPreferences(context)

    /**
     * A fixed string compiled into the class, not read from preferences or resources.
     */
    @JvmStatic
    val buildHash: String
        get() = "64402b349"
}
