/*
 * Hides the soft keyboard using the window token of the given view; a null view, or no input
 * method service, makes it do nothing.
 */
package br.com.mibevel.utils.ui.helper

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardHelper {

    /**
     * Closes the soft keyboard opened for view's window.
     */
    @JvmStatic
    fun hide(context: Context, view: View?) {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        view?.let { manager?.hideSoftInputFromWindow(it.windowToken, 0) }
    }
}
