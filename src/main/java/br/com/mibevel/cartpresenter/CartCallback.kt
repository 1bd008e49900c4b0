/*
 * Two abstract listener classes, one for each checkout call of CartService: placeOrder answers
 * through OrderReturn and returnPixStatus through CartPixStatusReturn.
 */
package br.com.mibevel.cartpresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.PixStatus

/**
 * Answers of CartService's checkout calls.
 */
object CartCallback {

    abstract class OrderReturn {
        abstract fun returnSuccess(result: Order)

        abstract fun returnError(mibevelError: MibevelError)
    }

    abstract class CartPixStatusReturn {
        abstract fun returnSuccess(result: PixStatus)

        abstract fun returnError(mibevelError: MibevelError)
    }
}
