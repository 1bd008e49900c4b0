package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * The app's tab strip.
 */
open class MibevelTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = com.google.android.material.R.attr.tabStyle) :
    TabLayout(context, attrs, defStyleAttr) {

    /**
     * Tabs share the whole width when they fit in it, and scroll when they don't.
     */
    fun adjustTabsToFitWidth() {
        tabMode = MODE_SCROLLABLE
        post {
            val strip = getChildAt(0)
            if (strip != null && strip.width <= width) {
                tabMode = MODE_FIXED
                tabGravity = GRAVITY_FILL
            }
        }
    }
}
