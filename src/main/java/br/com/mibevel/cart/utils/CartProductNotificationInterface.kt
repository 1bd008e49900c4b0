package br.com.mibevel.cart.utils

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError

/**
 * Told when a change of the cart's products begins, and how it ended.
 */
interface CartProductNotificationInterface {
    fun beginAddProduct()

    fun successAddProduct(cart: Cart)

    fun failAddProduct(error: MibevelError)

    fun beginRemoveProduct()

    fun successRemoveProduct(cart: Cart)

    fun failRemoveProduct(error: MibevelError)

    fun beginUpdateProduct()

    fun successUpdateProduct(cart: Cart)

    fun failUpdateProduct(error: MibevelError)
}
