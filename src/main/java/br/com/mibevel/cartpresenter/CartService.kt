package br.com.mibevel.cartpresenter

import android.content.Context
import android.net.Uri
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.PixStatus
import br.com.mibevel.provider.model.PlaceOrder
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.android.volley.Request
import com.google.gson.annotations.SerializedName

/**
 * The cart's calls to the shop's API. Each cart call answers with the whole cart; the checkout's
 * calls place the order and follow its Pix payment.
 */
class CartService private constructor() {

    /**
     * The attachments of one item, named by its position in the cart or by its SKU.
     */
    class ItemAttachments(
        @SerializedName("Position")
        val position: Int? = null,

        @SerializedName("SkuId")
        val skuId: String? = null,

        @SerializedName("Attachments")
        val attachments: List<DTOCartItemAttachment>
    )

    fun createCart(callback: ServiceObserver<Cart>) = request(Request.Method.POST, "cart", null, callback)

    fun getCart(cartId: String, callback: ServiceObserver<Cart>) = request(Request.Method.GET, "cart/${Uri.encode(cartId)}", null, callback)

    /**
     * Adds each item's quantity to what the cart has of its SKU.
     */
    fun addItems(cartId: String, items: List<CartItem>, callback: ServiceObserver<Cart>) =
        request(Request.Method.POST, "cart/${Uri.encode(cartId)}/items", items, callback)

    /**
     * Sets each item's quantity; 0 removes it.
     */
    fun updateItems(cartId: String, items: List<CartItem>, callback: ServiceObserver<Cart>) =
        request(Request.Method.PUT, "cart/${Uri.encode(cartId)}/items", items, callback)

    fun removeItems(cartId: String, skuIds: List<String?>, callback: ServiceObserver<Cart>) =
        request(Request.Method.DELETE, "cart/${Uri.encode(cartId)}/items?skus=" + Uri.encode(skuIds.joinToString(",")), null, callback)

    fun setAttachments(cartId: String, attachments: List<ItemAttachments>, callback: ServiceObserver<Cart>) =
        request(Request.Method.PUT, "cart/${Uri.encode(cartId)}/attachments", attachments, callback)

    /**
     * Places the order of the cart, paid as the cart's payment says.
     */
    fun placeOrder(placeOrder: PlaceOrder, callback: CartCallback.OrderReturn) =
        Service.request<Order>(Request.Method.POST, "checkout/placeorder", placeOrder, Order::class.java,
            { callback.returnSuccess(it) }, { callback.returnError(it) }, MibevelServiceConfig.requestPlaceOrderTimeoutMilliseconds)

    fun returnPixStatus(transactionId: String?, paymentId: String?, callback: CartCallback.CartPixStatusReturn) =
        Service.request<PixStatus>(Request.Method.GET, "checkout/pix/status?TransactionId=${Uri.encode(transactionId ?: "")}&PaymentId=${Uri.encode(paymentId ?: "")}",
            null, PixStatus::class.java, { callback.returnSuccess(it) }, { callback.returnError(it) })

    private fun <T> request(method: Int, path: String, body: Any?, callback: ServiceObserver<T>) =
        Service.request<T>(method, path, body, callback.type, { callback.onSuccess(it) }, { callback.onError(it) })

    companion object {
        private val instance = CartService()

        /**
         * The calls go through the application's request queue, so the context is not kept.
         */
        @JvmStatic
        fun getInstance(context: Context): CartService = instance
    }
}
