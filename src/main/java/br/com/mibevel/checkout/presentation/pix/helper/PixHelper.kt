/*
 * Each call builds a new warning dialog with yes and no texts; only the yes button gets a listener
 * here.
 */
package br.com.mibevel.checkout.presentation.pix.helper

import android.app.Activity
import android.view.View
import br.com.mibevel.base.R
import br.com.mibevel.utils.ui.dialog.MibevelDialog

object PixHelper {

    /**
     * Asks whether to leave the Pix payment; yes closes the screen.
     */
    fun showDialog(activity: Activity) {
        val dialog = MibevelDialog(activity, MibevelDialog.Type.WARNING)
        dialog.setTitle(R.string.pix_leave_title)
        dialog.setDescription(R.string.pix_leave_description)
        dialog.setOkText(R.string.label_yes)
        dialog.setCancelText(R.string.label_no)
        // The dialog is dismissed before the activity finishes, so its window is closed while the
        // activity still exists.
        dialog.onOkClickListener = View.OnClickListener {
            dialog.dismiss()
            activity.finish()
        }
        dialog.show()
    }
}
