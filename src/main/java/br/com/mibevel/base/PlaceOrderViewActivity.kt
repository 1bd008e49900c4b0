/*
 * Parses an Order from the ORDER extra and fills three text views with its number, creation date
 * and formatted total; it has no other behaviour.
 */
package br.com.mibevel.base

import android.os.Bundle
import android.widget.TextView
import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.google.gson.Gson

/**
 * The receipt of a placed order, given as JSON in the ORDER extra: its number, date and total.
 */
class PlaceOrderViewActivity : MibevelBaseActivity() {

    companion object {
        const val ORDER = "ORDER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_order_view)
        setTitle(R.string.place_order_title)

        // A missing extra or JSON that does not parse gives null, and the screen then closes
        // without showing anything.
        val order = try { Gson().fromJson(intent.getStringExtra(ORDER) ?: "", Order::class.java) } catch (exception: Exception) { null }
        if (order == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.place_order_id).text = getString(R.string.place_order_number, order.orderId)
        // Only the date part of createDate is shown.
        findViewById<TextView>(R.id.place_order_date).text = getString(R.string.place_order_date, DateFormatter.format(this, order.createDate, DateFormatter.Type.DATE_ONLY))
        findViewById<TextView>(R.id.place_order_total).text = getString(R.string.place_order_total, PriceFormatter.format(order.total))
    }
}
