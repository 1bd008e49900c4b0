package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * The login of a sales channel that requires one.
 */
class TeleSalesCredentials(

    @SerializedName("SalesChannelId")
    var salesChannelId: String? = null,

    @SerializedName("Login")
    var login: String? = null,

    @SerializedName("Password")
    var password: String? = null
)
