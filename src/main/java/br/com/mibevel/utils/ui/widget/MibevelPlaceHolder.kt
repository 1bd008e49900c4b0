/*
 * Lays out a vertical, centred placeholder by inflating its own layout into itself, then exposes
 * setters that forward to the image, title and button found there.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import br.com.mibevel.utils.ui.R

/**
 * A placeholder for an empty or unavailable content: an image, a title and an optional button.
 */
class MibevelPlaceHolder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        inflate(context, R.layout.view_mibevel_placeholder, this)
    }

    /**
     * These lookups work only because they run after init, as Kotlin runs initializers in
     * declaration order; placed above the inflate, findViewById would return null and these
     * non-null fields would throw.
     */
    private val image: ImageView = findViewById(R.id.placeholder_image)
    private val title: TextView = findViewById(R.id.placeholder_title)
    private val button: Button = findViewById(R.id.placeholder_button)

    fun setImageDrawable(drawable: Drawable?) = image.setImageDrawable(drawable)

    fun setTitle(@StringRes text: Int) = title.setText(text)

    /**
     * null hides the button.
     */
    fun setButtonText(@StringRes text: Int?) {
        // Showing is explicit in the other branch, so a button hidden earlier comes back.
        if (text == null) {
            button.visibility = View.GONE
        } else {
            button.setText(text)
            button.visibility = View.VISIBLE
        }
    }

    fun setButtonOnClickListener(listener: View.OnClickListener) = button.setOnClickListener(listener)
}
