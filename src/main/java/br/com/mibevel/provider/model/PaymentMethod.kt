package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class PaymentMethod {

    @SerializedName("Id")
    var id: String? = null

    /**
     * One of Payment.PaymentType.
     */
    @SerializedName("Type")
    var type: Int = 0

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Brand")
    var brand: Int = 0

    /**
     * Pattern that a card number of this method matches.
     */
    @SerializedName("Regex")
    var regex: String? = null

    /**
     * The store's own card form for this method, when it has one.
     */
    @SerializedName("SetupSystem")
    var setupSystem: SetupSystem? = null

    @SerializedName("SelectedInstallment")
    var selectedInstallment: Installment? = null
}
