package br.com.mibevel.product.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.product.R
import br.com.mibevel.provider.model.ProductWithExtendedWarranty
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.bumptech.glide.Glide

/**
 * A product row of a cart or an order: image, name, quantity and price of its first SKU's first
 * seller.
 */
class MibevelCartProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
        inflate(context, R.layout.view_mibevel_cart_product, this)
    }

    private val image: ImageView = findViewById(R.id.cart_product_image)
    private val name: TextView = findViewById(R.id.cart_product_name)
    private val quantity: TextView = findViewById(R.id.cart_product_quantity)
    private val price: TextView = findViewById(R.id.cart_product_price)

    private var hideProductPrice = false
    private var hideProductImage = false

    fun setCartProduct(product: ProductWithExtendedWarranty) {
        val sku = product.skus?.firstOrNull()
        val seller = sku?.sellers?.firstOrNull()

        name.text = product.name
        quantity.text = resources.getString(R.string.cart_product_quantity, seller?.Quantity ?: 1)
        price.text = seller?.let { PriceFormatter.format(it.Price) } ?: ""
        price.visibility = if (hideProductPrice || seller == null) View.GONE else View.VISIBLE

        // An explicit URL wins over a tag, whose size placeholders take the view's size.
        val images = sku?.images?.firstOrNull()
        val url = images?.ImageUrl?.takeIf { it.isNotEmpty() }
            ?: images?.ImageTag?.replace("#width#", SIZE)?.replace("#height#", SIZE)
        image.setImageDrawable(null)
        if (!hideProductImage && url != null) Glide.with(context).load(url).into(image)
    }

    fun setHideProductPrice(hide: Boolean) {
        hideProductPrice = hide
        if (hide) price.visibility = View.GONE
    }

    fun setHideProductImage(hide: Boolean) {
        hideProductImage = hide
        image.visibility = if (hide) View.GONE else View.VISIBLE
    }

    companion object {
        private const val SIZE = "200"
    }
}
