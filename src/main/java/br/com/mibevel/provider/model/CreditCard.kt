package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class CreditCard {

    @SerializedName("Number")
    var number: String? = null

    @SerializedName("HolderName")
    var holderName: String? = null

    @SerializedName("Brand")
    var brand: Int = 0

    @SerializedName("Installments")
    var installments: Int = 1
}
