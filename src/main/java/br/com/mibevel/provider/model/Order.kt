package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class Order {

    @SerializedName("OrderId")
    var orderId: String? = null

    /**
     * The server's status code, e.g. "canceled".
     */
    @SerializedName("Status")
    val status: String? = null

    @SerializedName("StatusDescription")
    val statusDescription: String? = null

    /**
     * ISO date (yyyy-MM-dd'T'HH:mm:ss) or the app's own format once it is stamped here.
     */
    @SerializedName("CreateDate")
    var createDate: String? = null

    @SerializedName("Total")
    var total: Float = 0f

    /**
     * Empty when the answer has none (null only if it says null).
     */
    @SerializedName("Products")
    val products: List<ProductWithExtendedWarranty> = emptyList()

    @SerializedName("Packages")
    val packages: List<OrderPackage>? = null

    @SerializedName("PaymentData")
    val paymentData: List<OrderPayment>? = null

    @SerializedName("PaymentAuthorizationAppCollection")
    val paymentAuthorizationAppCollection: List<PixPayment>? = null

    class OrderPackage {
        @SerializedName("TrackingUrl")
        val trackingUrl: String? = null

        @SerializedName("TrackingCode")
        val trackingCode: String? = null

        @SerializedName("Courier")
        val courier: String? = null
    }

    class OrderPayment {
        @SerializedName("Name")
        val name: String? = null

        /**
         * The bank slip's file, when the payment has one.
         */
        @SerializedName("Url")
        val url: String? = null
    }
}
