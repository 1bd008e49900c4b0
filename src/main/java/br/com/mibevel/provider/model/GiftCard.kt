package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class GiftCard {

    @SerializedName("Caption")
    var caption: String? = null

    /**
     * What is left on the card.
     */
    @SerializedName("Balance")
    var balance: Float = 0f

    /**
     * What the card pays of this cart.
     */
    @SerializedName("Value")
    var value: Float = 0f

    @SerializedName("IsInUse")
    var isInUse: Boolean = false
}
