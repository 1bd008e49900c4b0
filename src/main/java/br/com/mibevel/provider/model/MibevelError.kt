package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * An error from the API or the device. code is the app's own code (-4: a file could not be made),
 * httpCode the HTTP status (0 without an answer), status the server's level (error, warning, info).
 */
class MibevelError {

    @SerializedName("Code")
    var code: Int = 0

    @Transient
    var httpCode: Int = 0

    @SerializedName("Message")
    var message: String? = null

    @SerializedName("Status")
    var status: String? = null
}
