package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * What the card form of a payment method asks for and how it checks the fields.
 */
class SetupSystem {

    @SerializedName("Name")
    var name: Boolean = true

    @SerializedName("CheckType")
    var checkType: Boolean = true

    @SerializedName("CheckMonth")
    var checkMonth: Boolean = true

    @SerializedName("CheckYear")
    var checkYear: Boolean = true

    @SerializedName("NumberMask")
    var numberMask: String? = null

    @SerializedName("CvvMask")
    var cvvMask: String? = null

    @SerializedName("NumberRegex")
    var numberRegex: String? = null

    @SerializedName("CvvRegex")
    var cvvRegex: String? = null

    @SerializedName("ShowInstallments")
    var showInstallments: Boolean = true

    @SerializedName("CheckCPF")
    var checkCPF: Boolean = false
}
