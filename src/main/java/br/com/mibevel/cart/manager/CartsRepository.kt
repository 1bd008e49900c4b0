/*
 * Keeps several carts in SharedPreferences, one per cart key, each stored as a JSON string, an id
 * string and a save time. One preference holds the selected key, which getCart, saveCart,
 * clearCart and getCartId act on, and an empty selected key maps to fixed default names. Another
 * preference holds the set of known keys: changeCartKey adds to it, removeCartKey trims it, and
 * clearOldCarts walks it to drop carts saved more than 15 days ago. Every property is a getter, so
 * each call reads the current preferences rather than cached state.
 */
package br.com.mibevel.cart.manager

import android.content.Context
import android.content.SharedPreferences
import br.com.mibevel.cart.job.CartsCleanerSchedule
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import com.google.gson.Gson

class CartsRepository : CartsManager {

    /**
     * Returns a fresh mutable copy of the stored set, so changes to it are only persisted by
     * passing it back through saveCartKeyList.
     */
    private val cartKeyList: MutableSet<String>
        get() = sharedPreference.getStringSet(PREFERENCE_CART_KEY_LIST, mutableSetOf()).toMutableSet()

    private val context: Context
        get() = MibevelApplication.getInstance()

    private val sharedPreference: SharedPreferences
        get() = MibevelConfig.getInstance().getSharedPreferences(context)

    override fun getCartId(): String {
        return sharedPreference.getString(getCartIdPreferenceByKey(getSelectedCartKey()), "")
    }

    override fun getCart(): Cart? {
        val cartString = sharedPreference.getString(getCartPreferenceByKey(getSelectedCartKey()), "")
        // An empty string means no cart was stored or the cart was cleared, and JSON that Gson
        // cannot parse also yields null instead of throwing.
        return if (cartString.isEmpty()) {
            null
        } else
            try {
                Gson().fromJson(cartString, Cart::class.java)
            } catch (e: Exception) {
                null
            }

    }

    override fun saveCart(cart: Cart) {
        val editor = sharedPreference.edit()
        // A null cart id is stored as an empty string.
        editor.putString(getCartIdPreferenceByKey(getSelectedCartKey()), cart.id?:"")
        editor.putString(getCartPreferenceByKey(getSelectedCartKey()), Gson().toJson(cart))
        // The save time written here is what clearOldCarts compares against the 15-day limit.
        editor.putLong(getCartTimeToLivePreferenceKey(getSelectedCartKey()), System.currentTimeMillis())
        editor.apply()
    }

    override fun clearCart() {
        val editor = sharedPreference.edit()
        editor.putString(getCartIdPreferenceByKey(getSelectedCartKey()), "")
        editor.putString(getCartPreferenceByKey(getSelectedCartKey()), "")
        // A save time of 0 makes this cart count as expired in clearOldCarts once it is no longer
        // selected.
        editor.putLong(getCartTimeToLivePreferenceKey(getSelectedCartKey()), 0)
        editor.apply()
    }

    override fun getCartByKey(key: String): Cart? {
        val cartString = sharedPreference.getString(getCartPreferenceByKey(key), "")
        return if (cartString.isEmpty()) {
            null
        } else
            try {
                Gson().fromJson(cartString, Cart::class.java)
            } catch (e: Exception) {
                null
            }
    }

    override fun changeCartKey(key: String) {
        CartsCleanerSchedule.schedule()

        val editor = sharedPreference.edit()

        // An empty key selects the default cart names and is never added to the key list.
        if (key.isNotEmpty()) {
            val listKeys = this.cartKeyList
            listKeys.add(key)
            saveCartKeyList(editor, listKeys)
        }

        editor.putString(PREFERENCE_SELECTED_CART_KEY, key)
        editor.apply()
    }

    override fun removeCartKey(key: String) {
        // Selecting the empty key first keeps the removed key from staying selected, and that
        // change is applied before the removal edits below.
        if (getSelectedCartKey() == key) {
            changeCartKey("")
        }

        val editor = sharedPreference.edit()
        editor.remove(getCartPreferenceByKey(key))
        editor.remove(getCartIdPreferenceByKey(key))
        editor.remove(getCartTimeToLivePreferenceKey(key))

        val listKeys = this.cartKeyList
        listKeys.remove(key)
        saveCartKeyList(editor, listKeys)

        editor.apply()
    }

    override fun getSelectedCartKey(): String {
        return sharedPreference.getString(PREFERENCE_SELECTED_CART_KEY, "")
    }

    // Removes expired carts other than the selected one; true when every stored key was removed
    internal fun clearOldCarts(): Boolean {
        val listKeys = this.cartKeyList
        val listRemove = mutableListOf<String>()
        val selectedKey = getSelectedCartKey()

        listKeys.forEach {
            // Example: a cart saved at time T is removed once now exceeds T + 1,296,000,000 ms,
            // and a key with no stored time reads 0 and always counts as expired.
            if (it != selectedKey &&
                    sharedPreference.getLong(getCartTimeToLivePreferenceKey(it), 0) + DEFAULT_TTL_CART < System.currentTimeMillis()) {
                listRemove.add(it)
                removeCartKey(it)
            }
        }

        // Because the selected key is skipped, this is false whenever the selected key is in the
        // set, and an empty set also gives false.
        return listKeys.size == listRemove.size && listKeys.size > 0
    }

    private fun saveCartKeyList(editor: SharedPreferences.Editor, list: MutableSet<String>) {
        editor.putStringSet(PREFERENCE_CART_KEY_LIST, list)
    }

    /**
     * For key "abc" this gives "MibevelCart_abc", and the id and save time use "MibevelCart_abcId"
     * and "MibevelCart_abcTTL".
     */
    private fun getCartPreferenceByKey(key: String): String {
        return (if (key.isEmpty()) {
            DEFAULT_CART_PREFERENCE
        } else {
            "MibevelCart_$key"
        })
    }

    private fun getCartIdPreferenceByKey(key: String): String {
        return (if (key.isEmpty()) {
            DEFAULT_CART_ID_PREFERENCE
        } else {
            "MibevelCart_${key}Id"
        })
    }

    private fun getCartTimeToLivePreferenceKey(key: String): String {
        // There is no default name for the empty key here, so its save time is stored as
        // "MibevelCart_TTL".
        return "MibevelCart_${key}TTL"
    }

    companion object {
        /**
         * Created eagerly. It holds no fields, so sharing one instance only shares the preferences
         * it reads.
         */
        private val instance = CartsRepository()
        fun getInstance(): CartsRepository {
            return instance
        }

        private const val DEFAULT_CART_ID_PREFERENCE = "CartId"
        private const val DEFAULT_CART_PREFERENCE = "Cart"

        private const val PREFERENCE_CART_KEY_LIST = "PreferenceCartKeyList"
        private const val PREFERENCE_SELECTED_CART_KEY = "PreferenceSelectedCartKey"

        // 15 days in milliseconds
        private const val DEFAULT_TTL_CART = 15 * 24 * 60 * 60 * 1000L
    }

}
