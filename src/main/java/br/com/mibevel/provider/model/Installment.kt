package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class Installment {

    @SerializedName("Count")
    var count: Int = 0

    /**
     * Value of each installment.
     */
    @SerializedName("Value")
    var value: Float = 0f

    @SerializedName("Total")
    var total: Float = 0f

    /**
     * Monthly interest in percent; 0 means no interest.
     */
    @SerializedName("InterestRate")
    var interestRate: Float = 0f

    @SerializedName("InstallmentLabelAddProductModal")
    var installmentLabelAddProductModal: String? = null
}
