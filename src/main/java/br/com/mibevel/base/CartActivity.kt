/*
 * Shows the cart that CartManager already holds as a column of item rows with a prices footer,
 * then reloads it from the API when a cart id is known and draws it again. Each row's increase,
 * decrease and remove buttons go through CartProductPresenterHelper. The helper's success
 * callbacks come back here through CartProductNotificationInterface with the new cart. showCart is
 * the only redraw path: it rebuilds every row from scratch, so it can be called again with any
 * newer cart.
 */
package br.com.mibevel.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.utils.CartProductNotificationInterface
import br.com.mibevel.cart.utils.CartProductPresenterHelper
import br.com.mibevel.controller.Controller
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.google.gson.Gson
import com.squareup.picasso.Picasso

/**
 * The selected cart: its items, with their quantity to change or remove, and its prices footer.
 * A cart given in EXTRA_INFORMATIONS with an id, or RELOAD_CART = 1, is read from the API first.
 */
class CartActivity : MibevelBaseActivity(), CartProductNotificationInterface {

    companion object {
        /**
         * Intent extra key: the value 1 asks for the manager's own cart id to be reloaded; a
         * missing extra reads as 0.
         */
        const val RELOAD_CART = "RELOAD_CART"
    }

    /**
     * Built lazily on the first button tap, when the activity is fully created; the activity fills
     * four of its arguments.
     */
    private val cartProductHelper by lazy { CartProductPresenterHelper(this, this, this, this, CartManager) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_cart_title)

        // A missing extra or JSON that does not parse leaves informed null instead of throwing.
        val informed = try { Gson().fromJson(intent.getStringExtra(Controller.EXTRA_INFORMATIONS) ?: "", Cart::class.java) } catch (exception: Exception) { null }
        // A non-empty id in the given cart wins. Otherwise the manager's id is used only if it is
        // non-empty and RELOAD_CART is 1. With no extra and RELOAD_CART 0 the result is null and
        // no request is made.
        val cartId = informed?.id?.takeIf { it.isNotEmpty() }
                ?: CartManager.getCartId().takeIf { it.isNotEmpty() && intent.getIntExtra(RELOAD_CART, 0) == 1 }

        // The locally held cart shows at once, so the screen is not blank while the reload runs; a
        // null cart hides the footer.
        showCart(CartManager.getCart())

        if (cartId != null) {
            // Both callbacks dismiss this dialog before drawing the cart or the error.
            showLoadingDialog()
            CartManager.loadCart(cartId, ServiceObserver.create({ cart ->
                dismissLoadingDialog()
                showCart(cart)
            }, { error ->
                dismissLoadingDialog()
                showError(error)
            }))
        }
    }

    private fun showCart(cart: Cart?) {
        val items = cart?.items.orEmpty()
        val list = findViewById<LinearLayout>(R.id.cart_items)
        // Clearing first keeps repeated redraws from stacking duplicate rows.
        list.removeAllViews()
        items.forEach { list.addView(itemView(list, it)) }

        // The empty message also shows for a null cart, since its items read as an empty list.
        if (items.isEmpty()) findViewById<View>(R.id.cart_empty).visible() else findViewById<View>(R.id.cart_empty).gone()

        val footer = findViewById<MibevelCartPricesFooter>(R.id.cart_prices_footer)
        if (cart != null) {
            footer.visible()
            footer.setCart(cart)
        } else {
            footer.gone()
        }
    }

    private fun itemView(parent: LinearLayout, item: CartItem): View {
        // Inflated unattached (false) so that it takes the list's layout params; showCart adds it.
        val view = layoutInflater.inflate(R.layout.item_cart_product, parent, false)
        view.findViewById<TextView>(R.id.cart_item_name).text = item.name
        view.findViewById<TextView>(R.id.cart_item_price).text = PriceFormatter.format(item.price)
        view.findViewById<TextView>(R.id.cart_item_quantity).text = getString(R.string.cart_item_quantity, item.quantity)
        // No image request is made for a null or empty URL, so the image view keeps its layout
        // default.
        if (!item.imageUrl.isNullOrEmpty()) Picasso.with(this).load(item.imageUrl).into(view.findViewById<ImageView>(R.id.cart_item_image))

        // The Product and Sku are built once per row and shared by its increase and decrease
        // buttons.
        val (product, sku) = productAndSku(item)
        view.findViewById<View>(R.id.cart_item_increase).setOnClickListener {
            // The new quantity comes from the quantity the row was built with. A successful update
            // redraws the rows, so the next tap starts from the updated value: quantity 2 sends 3.
            cartProductHelper.updateProduct(product, sku, item.quantity + 1, null)
        }
        view.findViewById<View>(R.id.cart_item_decrease).setOnClickListener {
            cartProductHelper.updateProduct(product, sku, item.quantity - 1, null)
        }
        view.findViewById<View>(R.id.cart_item_remove).setOnClickListener {
            // Only this one item is sent for removal.
            cartProductHelper.removeProductItems(listOf(item), null)
        }
        return view
    }

    /**
     * The cart names its items by product and SKU id, which is what the manager reads of them.
     */
    private fun productAndSku(item: CartItem): Pair<Product, Sku> {
        // A JSON round trip fills only RealId, and Id with SkuName; every other field keeps Gson's
        // default for its type.
        val gson = Gson()
        return Pair(gson.fromJson(gson.toJson(mapOf("RealId" to item.productId)), Product::class.java),
                gson.fromJson(gson.toJson(mapOf("Id" to item.skuId, "SkuName" to item.name)), Sku::class.java))
    }

    /**
     * Begin and fail hooks are left empty: no progress or error is shown for item changes.
     */
    override fun beginAddProduct() {}

    /**
     * Each success hook redraws the whole screen with the cart the helper returns.
     */
    override fun successAddProduct(cart: Cart) = showCart(cart)

    override fun failAddProduct(error: MibevelError) {}

    override fun beginRemoveProduct() {}

    override fun successRemoveProduct(cart: Cart) = showCart(cart)

    override fun failRemoveProduct(error: MibevelError) {}

    override fun beginUpdateProduct() {}

    override fun successUpdateProduct(cart: Cart) = showCart(cart)

    override fun failUpdateProduct(error: MibevelError) {}
}
