/*
 * Binds each channel of the given list to a row. The row shows the channel's name and, when
 * MyLocation knows one, the distance to it in metres or kilometres. A tap hands the channel to the
 * listener.
 */
package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.utils.base.MyLocation
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

/**
 * Rows of sales channels: the name, and the distance from the device when it is known.
 */
class SalesChannelAdapter(private val list: List<SalesChannel>, private val listener: Listener) :
    RecyclerView.Adapter<SalesChannelAdapter.ViewHolder>() {

    interface Listener {
        fun onSelectSalesChannel(channel: SalesChannel)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.sales_channel_name)
        val distance: TextView = view.findViewById(R.id.sales_channel_distance)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_sales_channel, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val channel = list[position]
        holder.name.text = channel.name

        // MyLocation returns UNKNOWN_DISTANCE when there is no fix or no channel location, and the
        // distance view is then hidden.
        val metres = MyLocation.getDistanceTo(channel.location)
        if (metres == MyLocation.UNKNOWN_DISTANCE) {
            holder.distance.gone()
        } else {
            val context = holder.itemView.context
            // Below 1000 the value is shown in whole metres, so 999.7 shows as 999. At 1000 or
            // more it is shown in kilometres as metres / 1000.
            holder.distance.text = if (metres < 1000) context.getString(R.string.sales_channel_distance_metres, metres.toInt())
                else context.getString(R.string.sales_channel_distance_kilometres, metres / 1000)
            // Made visible again because a recycled holder may have been hidden for a channel
            // without a distance.
            holder.distance.visible()
        }

        // Set again on every bind, so a recycled row always selects the channel now at its
        // position.
        holder.itemView.setOnClickListener { listener.onSelectSalesChannel(channel) }
    }

    override fun getItemCount(): Int = list.size
}
