package br.com.mibevel.product.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import br.com.mibevel.provider.model.OrderVariation

/**
 * Picker of a size: each value in a square box.
 */
class MibevelProductVariationSize(
    context: Context,
    type: OrderVariation,
    listener: MibevelProductVariation.SelectionListener,
    index: Int,
    showTitle: Boolean,
    hideUnavailable: Boolean,
    first: Boolean
) : MibevelProductVariationDefault(context, type, listener, index, showTitle, hideUnavailable, first) {

    override fun createOption(value: String): View = (super.createOption(value) as TextView).apply {
        minWidth = dp(40)
        setPadding(dp(4), 0, dp(4), 0)
    }
}
