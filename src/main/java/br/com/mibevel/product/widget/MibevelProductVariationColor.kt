package br.com.mibevel.product.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.provider.model.OrderVariation
import com.bumptech.glide.Glide

/**
 * Picker of a colour of the product productRealId: each value shows its colour image (from the
 * product's image of each colour, when it has one) over its name.
 */
class MibevelProductVariationColor(
    context: Context,
    val productRealId: String?,
    type: OrderVariation,
    listener: MibevelProductVariation.SelectionListener,
    index: Int,
    showTitle: Boolean,
    hideUnavailable: Boolean,
    first: Boolean
) : MibevelProductVariationDefault(context, type, listener, index, showTitle, hideUnavailable, first) {

    override fun createOption(value: String): View = LinearLayout(context).apply {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setPadding(dp(6), dp(6), dp(6), dp(6))
        imageColors?.get(value)?.let { url ->
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(context).load(url).into(this)
            }, LayoutParams(dp(32), dp(32)))
        }
        addView(TextView(context).apply {
            text = value
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
