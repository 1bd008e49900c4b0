package br.com.mibevel.push.model

import com.google.gson.annotations.SerializedName

/**
 * A received push message, kept for the push messages screen.
 */
class PushItem(

    @SerializedName("Title")
    var title: String? = null,

    @SerializedName("Message")
    var message: String? = null,

    @SerializedName("Push")
    var push: Push? = null
)
