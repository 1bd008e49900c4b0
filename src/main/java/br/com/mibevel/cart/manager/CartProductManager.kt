package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import io.reactivex.Observable

/**
 * Changes the products of the selected cart. Each change answers with the whole cart as the API
 * left it; origin tells where an addition came from.
 */
interface CartProductManager {

    /**
     * Every cart saved after a change.
     */
    val cartProductQuantityObservable: Observable<Cart>

    fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?)

    fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?, origin: String?)

    fun addProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?)

    fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>?)

    fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>?)

    fun removeProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?)

    /**
     * Sets the SKU's quantity; 0 removes it.
     */
    fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?)

    /**
     * Attachments of the item at position in the cart's items.
     */
    fun setProductAttachments(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?)

    fun setProductsAttachments(items: List<Pair<Int, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?)

    fun setProductItemAttachments(item: CartItem, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?)

    fun setProductItemsAttachments(items: List<Pair<CartItem, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?)

    fun toCartItem(product: Product, sku: Sku, quantity: Int): CartItem
}
