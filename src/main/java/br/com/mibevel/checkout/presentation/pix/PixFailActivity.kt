/*
 * Shows the failed Pix screen with the current cart total. Both its button and the back action
 * open the cart screen and ask it to reload.
 */
package br.com.mibevel.checkout.presentation.pix

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelTextView

class PixFailActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fail_pix)

        setDisplayHomeAsUpEnabled(true)

        setTitle(R.string.activity_pix_title)

        // The button reuses onBackPressed, so both exits go the same way.
        findViewById<MibevelButton>(R.id.btn_pay_in_cel).setOnClickListener {
            onBackPressed()
        }

        val tvTotal = findViewById<MibevelTextView>(R.id.tv_total)
        val cart = CartManager.getCart()
        // A missing cart shows a total of 0.
        tvTotal.text = PriceFormatter.format(cart?.total ?: 0f)
    }

    /**
     * super is not called, so the back action starts the cart screen instead of finishing this
     * one.
     */
    override fun onBackPressed() {
        val cartIntent = Intent(context, CartActivity::class.java)
        // The extra 1 under RELOAD_CART is what asks the cart screen to reload.
        cartIntent.putExtra(CartActivity.RELOAD_CART, 1)
        ContextCompat.startActivity(context, cartIntent, null)
    }
}
