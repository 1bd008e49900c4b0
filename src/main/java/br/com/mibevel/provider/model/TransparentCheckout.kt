/*
 * Describes a transparent checkout by id, URL and a type code from the Type constants, where 0 is
 * both the default and ERROR.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class TransparentCheckout(

    @SerializedName("Id")
    var id: String? = null,


    @SerializedName("Type")
    var type: Int = 0,

    @SerializedName("Url")
    var url: String? = null
) {


    object Type {
        const val ERROR = 0
        const val MERCADO_PAGO = 1
        const val SAFETY_PAY = 2
        const val PAY_PAL = 3
        const val BANK_REDIRECT = 4
    }
}
