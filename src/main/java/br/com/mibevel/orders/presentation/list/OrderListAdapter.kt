/*
 * Binds a list of orders to rows built from orders_list_row. Each row shows the order id, a status
 * coloured by cancellation, the creation date, the total, up to two product views with a quantity
 * for the rest, an invoice button and the first package's tracking code. Row and button taps go to
 * the Listener with the order bound to that row. Assigning orders redraws everything, addOrders
 * appends with a range insert, and clearOrders empties the list in place. Holders look up their
 * views once and apply the store's hide-image setting when they are built.
 */
package br.com.mibevel.orders.presentation.list

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.orders.R
import br.com.mibevel.product.widget.MibevelCartProductView
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter

class OrderListAdapter(private val context: Context, private val listener: Listener) : RecyclerView.Adapter<OrderListAdapter.Holder>() {

    /**
     * Each callback receives the Order captured when the row was bound, not one looked up again at
     * click time.
     */
    interface Listener {
        fun onItemClick(order: Order)
        fun printInvoice(order: Order)
        fun trackCodeButton(order: Order)
    }

    /**
     * Assigning replaces the backing list. addOrders and clearOrders then change whichever list
     * was last assigned.
     */
    var orders: MutableList<Order> = mutableListOf()
        set(value){
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : Holder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.orders_list_row, parent, false)
        return Holder(v)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Some views below are only ever switched one way: the second product and the quantity are
        // shown, and the tracking container is hidden. Keeping the holder out of reuse stops
        // another order from inheriting that visibility.
        holder.setIsRecyclable(false);
        val order = orders[position]

        holder.itemView.setOnClickListener {
            listener.onItemClick(order)
        }

        holder.title.text = context.resources.getString(R.string.orders_title_id, order.orderId)
        // The colour is set only when a description exists. A null status or "canceled", in any
        // letter case, gives red.
        if(order.statusDescription != null){
            holder.status.text = order.statusDescription
            if(order.status == null || order.status.equals("canceled", true)){
                holder.status.setTextColor( ContextCompat.getColor(context, R.color.red_alert))
            }else{
                holder.status.setTextColor( ContextCompat.getColor(context, R.color.highlight_text))
            }
        }

        holder.date.text = context.resources.getString(R.string.orders_date, DateFormatter.format(context, order.createDate, DateFormatter.Type.DATE_ONLY))

        holder.total.text = PriceFormatter.format(order.total)

        // With four products both product views show, and the quantity covers indices 2 and 3.
        // With one product only the first shows. With an empty list the first view is hidden. With
        // null nothing here changes.
        if (order.products != null) {
            if (order.products.size > 0) {

                if (order.products.size > 2) {
                    showQuantityProducts(holder, order)
                }

                if (order.products.size > 1)
                    showSecondProduct(holder, order)
                showFirstProduct(holder, order)
            } else {
                holder.firstProductLayout.visibility = View.GONE
            }
        }

        holder.print_invoice.setOnClickListener {
            listener.printInvoice(order)
        }

        // The invoice button needs a non-null, non-cancelled status and exactly one payment entry
        // with a non-empty url. Two payment entries hide it.
        if (order.status != null && !order.status.equals("canceled", true) && order.paymentData != null && order.paymentData.size == 1 && !TextUtils.isEmpty(order.paymentData[0].url)) {
            holder.print_invoice.visibility = View.VISIBLE
        } else {
            holder.print_invoice.visibility = View.GONE
        }

        //Se os pacotes existem no detalhe do pedido
        if (order.packages == null) {
            holder.track_order_container.visibility = View.GONE;
        }

        //Mostro o código de rastreio ao invés do botão de rastreio
        if( !order.packages.isNullOrEmpty()){
            // Only the first package is read. The click handler is attached only when it has both
            // a tracking code and a courier.
            if (!TextUtils.isEmpty(order.packages[0].trackingCode) && !TextUtils.isEmpty(order.packages[0].courier)) {

                holder.tracking_number.text = order.packages[0].trackingCode;

                holder.track_order_container.setOnClickListener {
                    listener.trackCodeButton(order)
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return this.orders.size
    }

    fun addOrders(ordersToAdd: List<Order>) {
        // The new orders go in after the current last one.
        val start = itemCount;
        orders.addAll(ordersToAdd);
        notifyItemRangeInserted(start, ordersToAdd.size);
    }

    fun clearOrders() {
        // Clears in place, so the list last given to the orders setter is emptied too.
        orders.clear()
        notifyDataSetChanged()
    }

    private fun showQuantityProducts(holder: Holder, order: Order) {
        var quantity = 0;
        // Counts item quantities, not products, from the third product on. A product with no skus
        // or sellers counts as 1. For example, index 2 with seller Quantity 3 and index 3 with no
        // skus give 4.
        for(i in 2 until order.products.size){
            var productQuantity = 1
            val product = order.products[i]
            if(product.skus.isNotEmpty() && product.skus[0].sellers.isNotEmpty()){
                productQuantity = product.skus[0].sellers[0].Quantity
            }
            quantity += productQuantity
        }

        holder.productsQuantity.visibility = View.VISIBLE
        // The quantity both picks the plural form and fills the format argument.
        holder.productsQuantity.text = context.resources.getQuantityString(R.plurals.orders_quantity, quantity, quantity);
    }

    private fun showSecondProduct(holder: Holder, order: Order) {
        val secondProduct = order.products[1]

        holder.secondProductLayout.visible()
        // The price-hiding setting is read from StoreConfig on every bind, while the image setting
        // below is read once per adapter.
        holder.secondProductLayout.setHideProductPrice(getConfigHideProductPrice())
        holder.secondProductLayout.setCartProduct(secondProduct)
    }

    private fun showFirstProduct(holder: Holder, order: Order) {
        val firstProduct = order.products[0]

        holder.firstProductLayout.setHideProductPrice(getConfigHideProductPrice())
        holder.firstProductLayout.setCartProduct(firstProduct)
    }

    /**
     * Read lazily on first use, which is the first Holder's init, and then kept for the adapter's
     * lifetime.
     */
    private val hideProductImage : Boolean by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.noImageProducts)
    }
    private fun getConfigHideProductPrice() : Boolean{
        return StoreConfig.getBoolean(ConfigurationEnum.hideProductPriceInOrders)
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(R.id.orders_list_row_title)
        val firstProductLayout : MibevelCartProductView = view.findViewById<MibevelCartProductView>(R.id.orders_list_row_first_product)
        val secondProductLayout: MibevelCartProductView = view.findViewById<MibevelCartProductView>(R.id.orders_list_row_second_product)
        val  productsQuantity: TextView = view.findViewById<TextView>(R.id.orders_list_row_quantity_products)
        val status: TextView = view.findViewById<TextView>(R.id.orders_list_row_status)
        val date: TextView = view.findViewById<TextView>(R.id.orders_list_row_date)
        val total: TextView = view.findViewById<TextView>(R.id.orders_list_row_total)
        val print_invoice: View = view.findViewById<View>(R.id.print_invoice)
        val track_order_container: LinearLayout = view.findViewById<LinearLayout>(R.id.track_order_container)
        val tracking_number: TextView = view.findViewById<TextView>(R.id.tracking_number)
        val button_tracking_number: TextView = view.findViewById<TextView>(R.id.button_tracking_number)
        val paymentByBankDepositDescription: TextView = view.findViewById<TextView>(R.id.order_payment_by_bank_deposit_detail)
        val paymentByBankDepositBlock: View = view.findViewById<View>(R.id.order_payment_by_bank_deposit)

        /**
         * Applied once per holder rather than per bind, because the image setting does not change
         * after the first read.
         */
        init {
            firstProductLayout.setHideProductImage(hideProductImage)
            secondProductLayout.setHideProductImage(hideProductImage)
        }
    }

}
