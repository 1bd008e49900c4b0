package br.com.mibevel.checkout.model

import android.graphics.drawable.Drawable
import br.com.mibevel.provider.model.PaymentMethod

/**
 * One way to pay as the checkout lists it: a payment type (Payment.PaymentType) with its title,
 * icon and methods, or, as a sub-option, one method of it. chosen: the cart's payment uses it;
 * requiredCardCount: the cards to type in for it.
 */
class PaymentOptionViewModel(
    val type: Int,
    val title: String?,
    val description: String? = null,
    val chosen: Boolean,
    val requiredCardCount: Int,
    enabled: Boolean,
    val method: PaymentMethod? = null,
    val methods: List<PaymentMethodViewModel>,
    val icon: Drawable?
) {
    val isEnabled: Boolean = enabled
}
