/*
 * Declares cart storage operations that act on a selected cart key, and hands out the shared
 * CartsRepository singleton as their implementation.
 */
package br.com.mibevel.cart.manager

import android.content.Context
import br.com.mibevel.provider.model.Cart

interface CartsManager {
    fun getCartId(): String

    fun getCart(): Cart?

    fun saveCart(cart: Cart)

    fun clearCart()

    fun getSelectedCartKey(): String

    fun getCartByKey(key: String): Cart?

    fun changeCartKey(key: String)

    fun removeCartKey(key: String)

    companion object {
        fun getInstance(): CartsManager {
            return CartsRepository.getInstance()
        }

        @Deprecated("Does not need Context", replaceWith = ReplaceWith("getInstance()", "br.com.mibevel.cart.manager.CartsManager.Companion.getInstance"))
        fun getInstance(context: Context): CartsManager {
            return getInstance()
        }
    }

}
