/*
 * Every product change runs through withCart, which finds or creates the cart id, and through
 * saving, which wraps the caller's callback so that the cart the API answers with is stored and
 * emitted before the caller hears of it, while errors pass straight on. The single and list
 * variants of adding, removing and setting attachments each reduce to one service call with a
 * list. Storage and service are fetched from their singletons on each access, and getInstance
 * hands out the one CartManager object.
 */
package br.com.mibevel.cart.manager

import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The selected cart, kept through CartsManager's storage; every saved cart is emitted on
 * cartProductQuantityObservable. Product changes go to the API (which creates the cart on the
 * first one) and the cart it answers with is saved before the callback hears of it.
 */
open class CartRepository : CartProductManager {

    private val storage: CartsManager
        get() = CartsManager.getInstance()

    private val service: CartService
        get() = CartService.getInstance(MibevelApplication.getInstance())

    /**
     * A PublishSubject replays nothing, so a subscriber sees only the carts saved after it
     * subscribed and must read getCart for the current one.
     */
    private val cartSubject = PublishSubject.create<Cart>()

    override val cartProductQuantityObservable: Observable<Cart>
        get() = cartSubject

    fun getCartId(): String = storage.getCartId()

    fun getCart(): Cart? = storage.getCart()

    /**
     * The cart is stored before it is emitted, so a subscriber reading getCart in onNext runs
     * after storage.saveCart has returned.
     */
    fun saveCart(cart: Cart) {
        storage.saveCart(cart)
        cartSubject.onNext(cart)
    }

    fun clearCart() = storage.clearCart()

    /**
     * Reads the cart from the API and saves it as the selected cart.
     */
    fun loadCart(cartId: String, callback: ServiceObserver<Cart>?) = service.getCart(cartId, saving(callback))

    /**
     * One SKU becomes a one-item list, sent as an addition to what the cart already has of that
     * SKU.
     */
    override fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?) =
        addProductItems(listOf(toCartItem(product, sku, quantity)), callback)

    override fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?, origin: String?) =
        addProductItems(products.map { toCartItem(it.first, it.second, it.third) }, callback)

    override fun addProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) =
        withCart(callback) { cartId, observer -> service.addItems(cartId, products, observer) }

    override fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>?) =
        removeProducts(listOf(Pair(product, sku)), callback)

    /**
     * Only the SKU ids reach the API, joined into a single removal request.
     */
    override fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>?) =
        withCart(callback) { cartId, observer -> service.removeItems(cartId, products.map { it.second.id }, observer) }

    override fun removeProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) =
        withCart(callback) { cartId, observer -> service.removeItems(cartId, products.map { it.skuId }, observer) }

    /**
     * Unlike addProduct, this goes through updateItems, so the quantity replaces what the cart
     * has: 3 in a cart holding 2 leaves 3, not 5.
     */
    override fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?) =
        withCart(callback) { cartId, observer -> service.updateItems(cartId, listOf(toCartItem(product, sku, quantity)), observer) }

    override fun setProductAttachments(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) =
        setProductsAttachments(listOf(Pair(position, attachments)), callback)

    override fun setProductsAttachments(items: List<Pair<Int, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) =
        withCart(callback) { cartId, observer ->
            service.setAttachments(cartId, items.map { CartService.ItemAttachments(position = it.first, attachments = it.second) }, observer)
        }

    override fun setProductItemAttachments(item: CartItem, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) =
        setProductItemsAttachments(listOf(Pair(item, attachments)), callback)

    /**
     * Same as setProductsAttachments, but each item is named by its SKU id instead of its
     * position.
     */
    override fun setProductItemsAttachments(items: List<Pair<CartItem, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) =
        withCart(callback) { cartId, observer ->
            service.setAttachments(cartId, items.map { CartService.ItemAttachments(skuId = it.first.skuId, attachments = it.second) }, observer)
        }

    override fun toCartItem(product: Product, sku: Sku, quantity: Int): CartItem = CartItem().apply {
        productId = product.realId
        skuId = sku.id
        // The SKU's own name wins, and the product's name is used only when the SKU has none.
        name = sku.skuName ?: product.name
        this.quantity = quantity
        // The price is the first seller's Price; a SKU with no sellers, or a null list, gives 0f.
        price = sku.sellers?.firstOrNull()?.Price ?: 0f
    }

    /**
     * Runs operation on the selected cart's id; without one, a cart is created on the API first
     * (and saved, so it stays the selected cart even if the operation fails).
     */
    private fun withCart(callback: ServiceObserver<Cart>?, operation: (String, ServiceObserver<Cart>) -> Unit) {
        val observer = saving(callback)
        val cartId = getCartId()
        // An empty id means no cart is selected yet.
        if (cartId.isNotEmpty()) {
            operation(cartId, observer)
            return
        }
        // If creating the cart fails, operation never runs and the error reaches the caller's
        // callback through observer.
        service.createCart(ServiceObserver.create({ created ->
            saveCart(created)
            // The created cart was saved just before, so later calls find its id through getCartId
            // instead of creating another cart.
            operation(created.id ?: "", observer)
        }, { error -> observer.onError(error) }))
    }

    /**
     * A null callback still stores and emits the cart on success; only the caller's notification
     * is skipped.
     */
    private fun saving(callback: ServiceObserver<Cart>?): ServiceObserver<Cart> = ServiceObserver.create({ cart ->
        saveCart(cart)
        callback?.onSuccess(cart)
    }, { error -> callback?.onError(error) })

    companion object {
        // Marked JvmStatic for Java callers; it always returns the same CartManager object.
        @JvmStatic
        fun getInstance(): CartRepository = CartManager
    }
}
