package br.com.mibevel.base.utils

import androidx.appcompat.widget.Toolbar
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * Base of the Java screens: the base screen with the store's toolbar.
 */
open class ToolbarActivityHelper : MibevelBaseActivity() {

    /**
     * A screen may set the toolbar again: its title is cleared first, since a toolbar that already
     * shows a title keeps it and ignores the screen's later setTitle.
     */
    override fun setSupportActionBar(toolbar: Toolbar?) {
        toolbar?.title = null
        super.setSupportActionBar(toolbar)
    }
}
