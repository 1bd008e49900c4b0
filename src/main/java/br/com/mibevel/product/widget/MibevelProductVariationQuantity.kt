package br.com.mibevel.product.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.product.R
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.provider.model.OrderVariation

/**
 * Picker of the quantity (at least 1) with minus and plus buttons; selected is the quantity as
 * text.
 */
class MibevelProductVariationQuantity(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), MibevelProductVariation {

    private var quantity = 1

    private val count = TextView(context).apply {
        gravity = Gravity.CENTER
        minWidth = dp(48)
    }

    override val selected: String?
        get() = quantity.toString()

    override val type: OrderVariation?
        get() = null

    init {
        orientation = VERTICAL
        setPadding(dp(16), dp(8), dp(16), dp(8))
        addView(TextView(context).apply {
            setText(R.string.label_quantity)
            setTypeface(typeface, Typeface.BOLD)
            setPadding(0, 0, 0, dp(8))
        })
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(Button(context).apply {
                text = "−"
                setOnClickListener { setSelected((quantity - 1).toString()) }
            })
            addView(count)
            addView(Button(context).apply {
                text = "+"
                setOnClickListener { setSelected((quantity + 1).toString()) }
            })
        })
        setSelected(quantity.toString())
    }

    override fun setSelected(value: String) {
        quantity = (value.toIntOrNull() ?: 1).coerceAtLeast(1)
        count.text = quantity.toString()
    }

    /**
     * The quantity has no variation values.
     */
    override fun updateList(available: Array<ProductVariationTree?>, first: Boolean, canHideSingle: Boolean,
                            selectSingle: Boolean, imageColors: Map<String, String>?): Boolean = false

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
