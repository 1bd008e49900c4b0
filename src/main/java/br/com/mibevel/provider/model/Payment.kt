/*
 * Models checkout payment data that Gson reads and writes: available methods grouped by string
 * key, the selected methods, credit cards, gift cards, special gift cards and a free-order flag.
 * @Expose marks each field for Gson instances built to skip unexposed fields. PaymentType holds
 * the numeric type codes and converts them to and from decimal text.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Payment {

    @SerializedName("AvailablePaymentMethods")
    @Expose
    var availablePaymentMethods: Map<String, List<PaymentMethod>>? = null

    @SerializedName("SpecialGiftCards")
    @Expose
    val specialGiftCards: List<GiftCard>? = null

    @SerializedName("CreditCards")
    @Expose
    var creditCards: List<CreditCard>? = null

    @SerializedName("GiftCards")
    @Expose
    var giftCards: List<GiftCard>? = null

    @SerializedName("SelectedPaymentMethods")
    @Expose
    var selectedPaymentMethods: List<PaymentMethod>? = null

    /**
     * Has no SerializedName, so Gson uses the field name as its JSON key.
     */
    @Expose
    var isFree: Boolean = false


    /**
     * Numeric codes of the payment types.
     */
    object PaymentType {
        const val TwoCreditCard = -1
        const val GiftCardProvider = -2
        const val FreePayment = -3
        const val TwoDebitCard = -4
        const val GiftCard = 1
        const val CreditCard = 2
        const val BankInvoice = 4
        const val DebitCard = 5
        const val MercadoPago = 6
        const val BrazilianLottery = 7
        const val HomePayment = 10
        const val BankDeposit = 11
        const val Promissoria = 12
        const val CustomerCredit = 13
        const val TendaCard = 15
        const val GenericCard = 16
        const val PayPalTransparent = 17
        const val TorraCard = 20
        const val Pix = 21
        const val CasaVideo = 22
        const val CoBranded = 23

        /**
         * Gives the decimal form of a code, so toString(-3) returns "-3", and fromString reverses
         * it.
         */
        fun toString(type: Int): String {
            return type.toString()
        }

        /**
         * Parses decimal text, so "21" gives 21; non-numeric text throws NumberFormatException.
         */
        fun fromString(text: String): Int {
            return Integer.parseInt(text)
        }


    }
}
