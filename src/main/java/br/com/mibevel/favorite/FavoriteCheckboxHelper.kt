package br.com.mibevel.favorite

import android.content.Context
import android.widget.CheckBox
import br.com.mibevel.provider.model.Product
import br.com.mibevel.service.singleton.MibevelConfig

/**
 * The favourite toggle of a product: the ids of the favourite products are kept on the device, in
 * the app's shared preferences.
 */
object FavoriteCheckboxHelper {

    private const val FAVORITES = "FAVORITE_PRODUCTS"

    fun init(context: Context, checkbox: CheckBox, product: Product) {
        val preferences = MibevelConfig.getInstance().getSharedPreferences(context)
        checkbox.setOnCheckedChangeListener(null)
        checkbox.isChecked = preferences.getStringSet(FAVORITES, emptySet())!!.contains(product.realId)
        checkbox.setOnCheckedChangeListener { _, checked ->
            val favorites = preferences.getStringSet(FAVORITES, emptySet())!!.toMutableSet()
            if (checked) favorites.add(product.realId) else favorites.remove(product.realId)
            preferences.edit().putStringSet(FAVORITES, favorites).apply()
        }
    }
}
