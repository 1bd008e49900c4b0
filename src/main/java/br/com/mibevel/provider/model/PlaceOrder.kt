package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class PlaceOrder {

    @SerializedName("CartId")
    var cartId: String? = null

    @SerializedName("CreditCards")
    var creditCards: List<CreditCard>? = null
}
