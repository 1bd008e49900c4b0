/*
 * Shows a cart's price summary by inflating a price layout into this frame and filling its labels
 * from a `Cart`. The constructor picks bold or normal for the total price from a boolean resource.
 * `setCart` writes the formatted total, shows or hides the best-installment line, and can reveal a
 * tax box. `hideInstallment` hides the installment line, but a later `setCart` may show it again,
 * so call it after `setCart`.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.widget.MibevelTextView

open class MibevelCartPricesFooter @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with `this` as the root attaches the layout to this frame, which is why the later
     * `findViewById` calls on this view find the labels.
     */
    private val view: View = View.inflate(context, R.layout.container_cart_prices_information, this)

    init {
        // Passing the label's current typeface back in keeps its font family and changes only the
        // style.
        if (resources.getBoolean(R.bool.MIBEVEL_SHOW_CHECKOUT_TOTAL_PRICE_IN_BOLD)) {
            findViewById<MibevelTextView>(R.id.price_label).setTypeface(findViewById<MibevelTextView>(R.id.price_label).typeface, Typeface.BOLD)
        } else {
            findViewById<MibevelTextView>(R.id.price_label).setTypeface(findViewById<MibevelTextView>(R.id.price_label).typeface, Typeface.NORMAL)
        }
    }

    open fun setCart(cart: Cart) {

        findViewById<MibevelTextView>(R.id.price_label).text = PriceFormatter.format(cart.total)

        val bestInstallment = cart.bestInstallment

        // The installment line shows only when the store config does not hide it, a best
        // installment exists and its value is above zero; a null or zero installment takes the
        // `gone` branch, which also frees the line's space.
        if (!StoreConfig.getBoolean(ConfigurationEnum.shouldHideBestInstallmentsInCheckout) &&
                bestInstallment != null && bestInstallment.value > 0) {
            findViewById<MibevelTextView>(R.id.installments_label).visible()

            val installmentText = resources.getString(
                    R.string.label_cart_installments,
                    bestInstallment.count,
                    PriceFormatter.format(bestInstallment.value)
            )

            // The "count x value" text from the string resource goes through
            // `InstallmentHelper.putInstallmentInterestText` together with the installment before
            // it is displayed.
            findViewById<MibevelTextView>(R.id.installments_label).text = InstallmentHelper.putInstallmentInterestText(this.context, bestInstallment, installmentText)

        } else {
            findViewById<MibevelTextView>(R.id.installments_label).gone()
        }

        // This branch only ever shows the tax box; when the flag is false nothing here changes the
        // box's visibility.
        if (context.resources.getBoolean(R.bool.MIBEVEL_SHOW_TAX_IN_CART_INFORMATION_FOOTER)) {
            findViewById<LinearLayout>(R.id.footer_tax_box).visibility = View.VISIBLE
            findViewById<TextView>(R.id.footer_tax_value).text = PriceFormatter.format(cart.tax)
        }
    }

    fun hideInstallment() = findViewById<MibevelTextView>(R.id.installments_label).setVisibility(View.GONE)
}
