/*
 * Only declarations: the options are built from a cart, the sub-options from one of those options,
 * and the icons, backgrounds and colours are looked up by Int codes whose values are set by the
 * implementation.
 */
package br.com.mibevel.checkout.manager

import android.graphics.drawable.Drawable
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.PaymentMethod

/**
 * The ways to pay a cart as the checkout shows them, and whether the cart's payment is complete.
 */
interface CheckoutPaymentManager {

    fun getPaymentOptions(cart: Cart): List<PaymentOptionViewModel>

    /**
     * option is expected to be one returned by getPaymentOptions for the same cart.
     */
    fun getPaymentSubOptions(cart: Cart, option: PaymentOptionViewModel): List<PaymentOptionViewModel>

    /**
     * Null when the option holds no single payment method.
     */
    fun getPaymentSubOption(options: PaymentOptionViewModel): PaymentMethod?

    fun getPaymentIcon(type: Int): Drawable?

    fun getPaymentSubOptionIcon(options: PaymentOptionViewModel): Drawable?

    fun getBrandCardIcon(brand: Int): Drawable

    fun getBrandCardBackground(brand: Int): Drawable

    /**
     * The colour is returned as an Int rather than a resource or Drawable.
     */
    fun getBrandCardBackgroundColor(brand: Int): Int

    fun getSelectedPaymentOptionBySpecialGiftCard(cart: Cart): PaymentOptionViewModel?

    fun getPaymentOptionBySpecialGiftCard(cart: Cart): PaymentOptionViewModel?

    fun getSelectedPaymentOption(cart: Cart): PaymentOptionViewModel?

    fun isCartWithCompletePayment(cart: Cart): Boolean
}
