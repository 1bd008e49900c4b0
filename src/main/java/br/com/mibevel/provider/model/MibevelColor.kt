package br.com.mibevel.provider.model

import android.graphics.Color

/**
 * A colour of the store theme: r, g, b from 0 to 255 and alpha a from 0 to 1.
 */
class MibevelColor(var r: Int = 0, var g: Int = 0, var b: Int = 0, var a: Float = 1f) : Cloneable {

    val formattedColor: Int
        get() = Color.argb((a.coerceIn(0f, 1f) * 255).toInt(), r, g, b)

    public override fun clone(): MibevelColor = MibevelColor(r, g, b, a)

    companion object {
        @JvmStatic
        fun fromColor(color: Int) = MibevelColor(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f)
    }
}
