package br.com.mibevel.base.utils

import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * Base of the Java screens: the base screen with the store's toolbar.
 */
open class ToolbarActivityHelper : MibevelBaseActivity()
