package br.com.mibevel.base.utils

import android.app.Activity
import android.view.View
import br.com.mibevel.utils.ui.helper.KeyboardHelper

object Methods {

    /**
     * Closes the soft keyboard opened for view.
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity, view: View?) {
        KeyboardHelper.hide(activity, view)
    }
}
