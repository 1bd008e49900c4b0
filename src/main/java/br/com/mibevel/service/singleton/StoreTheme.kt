package br.com.mibevel.service.singleton

import android.content.Context
import androidx.core.content.ContextCompat
import br.com.mibevel.R
import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.service.MibevelApplication

/**
 * The store's colours, from the app's colour resources.
 */
class StoreTheme private constructor(context: Context) {

    /**
     * The three colours are read once, when the instance is built, and kept here.
     */
    val mibevelTheme = MibevelTheme(
        navigationBarItensColor = color(context, R.color.navigation_bar_itens),
        buyButtonColor = color(context, R.color.buy_button),
        installmentPriceColor = color(context, R.color.installment_price)
    )

    class MibevelTheme(
        val navigationBarItensColor: MibevelColor,
        val buyButtonColor: MibevelColor,
        val installmentPriceColor: MibevelColor
    )

    /**
     * The first getInstance call builds the instance from the application context. Later calls
     * return that same instance with the same colours.
     */
    companion object {
        private var instance: StoreTheme? = null

        private fun color(context: Context, id: Int) = MibevelColor.fromColor(ContextCompat.getColor(context, id))

        @JvmStatic
        fun getInstance(): StoreTheme = getInstance(MibevelApplication.getInstance())

        // The context matters only on the first call. After that, the existing instance is
        // returned whatever context is passed.
        @JvmStatic
        fun getInstance(context: Context): StoreTheme =
            instance ?: StoreTheme(context.applicationContext).also { instance = it }
    }
}
