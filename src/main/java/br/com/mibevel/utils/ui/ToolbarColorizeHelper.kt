package br.com.mibevel.utils.ui

import android.app.Activity
import android.graphics.PorterDuff
import androidx.appcompat.widget.Toolbar

/**
 * Paints a toolbar's title, subtitle, navigation and overflow icons and menu icons in one colour.
 */
object ToolbarColorizeHelper {

    @JvmStatic
    fun colorizeToolbar(toolbar: Toolbar, color: Int, activity: Activity) {
        toolbar.setTitleTextColor(color)
        toolbar.setSubtitleTextColor(color)
        toolbar.navigationIcon?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        toolbar.overflowIcon?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        for (i in 0 until toolbar.menu.size()) {
            toolbar.menu.getItem(i).icon?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}
