/*
 * Shows push messages in a RecyclerView. setItems replaces the whole list and redraws it, and each
 * row shows a title and a message. Taps on the row or on its share view go to the Listener with
 * that row's item.
 */
package br.com.mibevel.push.presentation.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.push.R
import br.com.mibevel.push.model.PushItem

class PushListAdapter(private val listener: Listener) : RecyclerView.Adapter<PushListAdapter.ViewHolder>() {

    interface Listener {
        fun onClickItem(item: PushItem)
        fun onShareItem(item: PushItem)
    }

    private var items: MutableList<PushItem> = mutableListOf()

    /**
     * The given list itself is kept, not a copy. Later changes to it show only after another
     * notifyDataSetChanged.
     */
    fun setItems(items: MutableList<PushItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_push_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.message.text = item.message
        // Listeners are set again on each bind because a recycled holder must point at the item
        // now in its position.
        holder.itemView.setOnClickListener { listener.onClickItem(item) }
        holder.share.setOnClickListener { listener.onShareItem(item) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.push_item_title)
        val message: TextView = view.findViewById(R.id.push_item_message)
        val share: View = view.findViewById(R.id.push_item_share)
    }
}
