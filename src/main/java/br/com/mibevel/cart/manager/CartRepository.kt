package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The selected cart, kept through CartsManager's storage; every saved cart is emitted on
 * cartProductQuantityObservable.
 */
open class CartRepository {

    private val storage: CartsManager
        get() = CartsManager.getInstance()

    private val cartSubject = PublishSubject.create<Cart>()

    val cartProductQuantityObservable: Observable<Cart>
        get() = cartSubject

    fun getCartId(): String = storage.getCartId()

    fun getCart(): Cart? = storage.getCart()

    fun saveCart(cart: Cart) {
        storage.saveCart(cart)
        cartSubject.onNext(cart)
    }

    fun clearCart() = storage.clearCart()

    companion object {
        @JvmStatic
        fun getInstance(): CartRepository = CartManager
    }
}
