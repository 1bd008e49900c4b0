/*
 * Shows spotlight brands as RecyclerView rows, each with a name and a logo loaded through Glide.
 * Assigning `brandList` redraws every row. A tap sends the brand to the contract view and reports
 * it to `ExternalApis` with a spotlight channel label.
 */
package br.com.mibevel.brandspage.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.presentation.brandspotlight.BrandSpotlightContract
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.service.MibevelApplication
import com.bumptech.glide.Glide

class BrandSpotlightAdapter(val view: BrandSpotlightContract.View) : RecyclerView.Adapter<BrandSpotlightAdapter.Holder>() {

    /**
     * Only assigning a new list triggers a redraw; changing a list's contents in place does not
     * notify the adapter.
     */
    var brandList: List<Brand> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_brand_spotlight, parent, false))
    }

    override fun getItemCount(): Int {
        return brandList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = brandList[position]

        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name

        // Glide is bound to the application instance rather than to the row's view. `fitCenter`
        // scales the logo to fit inside the ImageView while keeping its aspect ratio.
        Glide.with(MibevelApplication.getInstance())
            .load(item.imageUrl)
            .fitCenter()
            .into(holder.itemView.findViewById<ImageView>(R.id.iv_logo))

        // The listener is set again on every bind, so a recycled row always acts on the brand at
        // its current position.
        holder.itemView.findViewById<ConstraintLayout>(R.id.ll_all).setOnClickListener {
            view.onBrandClick(item)

            // This is the same event as in the brand list, and the spotlight channel string
            // records where the tap came from.
            ExternalApis.searchResultByBrand(
                    id = item.id.toString(),
                    name = item.name,
                    searchChannel = holder.itemView.context.getString(R.string.event_parameter_value_spotlight_brands_name))
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
