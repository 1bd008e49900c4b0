package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class NotifyMe {

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("SkuId")
    var skuId: String? = null
}
