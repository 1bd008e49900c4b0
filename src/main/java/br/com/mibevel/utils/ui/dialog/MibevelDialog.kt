/*
 * Texts and listeners are set on the object first and read only when show builds an AlertDialog,
 * so changes made after show do not reach the dialog on screen. The buttons get their click
 * handlers after show, replacing the builder's default, so a set listener runs without the dialog
 * closing. dismiss closes the last dialog shown.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import br.com.mibevel.utils.ui.R

/**
 * The app's message dialog: a title in the colour of its type, a description, and an ok and an
 * optional cancel button. A button without a listener closes the dialog.
 */
class MibevelDialog(private val context: Context, private val type: Type) {

    /**
     * color holds a colour resource id, which show turns into a colour for the title.
     */
    enum class Type(val color: Int) {
        ERROR(R.color.toast_notification_error),
        WARNING(R.color.toast_notification_warning),
        SUCCESS(R.color.toast_notification_success),
        INFO(R.color.toast_notification_info)
    }

    var title: CharSequence? = null
    var description: CharSequence? = null
    var okText: CharSequence? = null
    var cancelText: CharSequence? = null
    var onOkClickListener: View.OnClickListener? = null
    var onCancelClickListener: View.OnClickListener? = null

    private var dialog: AlertDialog? = null

    fun setTitle(@StringRes id: Int) {
        title = context.getString(id)
    }

    fun setDescription(@StringRes id: Int) {
        description = context.getString(id)
    }

    fun setOkText(@StringRes id: Int) {
        okText = context.getString(id)
    }

    fun setCancelText(@StringRes id: Int) {
        cancelText = context.getString(id)
    }

    fun show() {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(description)
            .setPositiveButton(okText ?: context.getString(android.R.string.ok), null)
        // No cancel text means no cancel button.
        if (cancelText != null) builder.setNegativeButton(cancelText, null)
        val shown = builder.show()
        // The title view is looked up by the AppCompat alert title id. If it is not found, the
        // title keeps its default colour.
        shown.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)?.setTextColor(ContextCompat.getColor(context, type.color))
        // With a listener set, the dialog stays open until that listener closes it, for example by
        // calling dismiss.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onOkClickListener?.onClick(it) ?: shown.dismiss() }
        shown.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { onCancelClickListener?.onClick(it) ?: shown.dismiss() }
        dialog = shown
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
