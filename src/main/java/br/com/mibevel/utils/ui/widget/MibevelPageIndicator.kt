package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import br.com.mibevel.utils.ui.R
import com.rd.PageIndicatorView

/**
 * The app's page indicator: the current page's dot in the primary colour.
 */
open class MibevelPageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PageIndicatorView(context, attrs) {

    init {
        setSelectedColor(ContextCompat.getColor(context, R.color.primary))
    }
}
