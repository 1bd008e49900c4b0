package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R

/**
 * The app's button, painted in one of the store's colours.
 */
open class MibevelButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle) :
    AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * type: PRIMARY (1), ACCENT (2), BUY (3, the store's buy button colour) or CUSTOM (4, color).
     */
    @JvmOverloads
    fun setColor(type: Int, color: Int = defaultColor(type)) {
        backgroundTintList = ColorStateList.valueOf(color)
    }

    private fun defaultColor(type: Int): Int = when (type) {
        3 -> StoreTheme.getInstance(context).mibevelTheme.buyButtonColor.formattedColor
        2 -> ContextCompat.getColor(context, R.color.accent)
        else -> ContextCompat.getColor(context, R.color.primary)
    }
}
