package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import br.com.mibevel.utils.ui.R

/**
 * The app's text field; setSuccess marks an accepted value with a check at its end.
 */
open class MibevelEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    fun setSuccess(success: Boolean) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, if (success) ContextCompat.getDrawable(context, R.drawable.ic_field_success) else null, null)
    }
}
