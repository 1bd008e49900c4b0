package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class Cart {

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Items")
    var items: List<CartItem>? = null

    @SerializedName("Total")
    var total: Float = 0f

    @SerializedName("Tax")
    var tax: Float = 0f

    @SerializedName("BestInstallment")
    var bestInstallment: Installment? = null

    /**
     * Notices from the server about the last change (a quantity cut to the stock, ...).
     */
    @SerializedName("Messages")
    var messages: List<MibevelError>? = null

    @SerializedName("Payment")
    var payment: Payment = Payment()
}
