/*
 * Feeds a RecyclerView with one inflated item_product view per product and binds only that
 * product's image. The image URL comes from the product's first item's first image. Glide loads it
 * into the item's resizable image view, with a listener from GlideListenerHelper built on the
 * item's loading view. The view holder stores no view references, so each bind looks its views up
 * again.
 */
package br.com.mibevel.brandspage.presentation.brandpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.ResizableImageView
import br.com.mibevel.brandspage.model.BrandProductDataResponse
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.ui.helper.GlideListenerHelper

import com.bumptech.glide.Glide

class HorizontalCarouselAdapter(val context: Context, private val brandProductList : List<BrandProductDataResponse>) : androidx.recyclerview.widget.RecyclerView.Adapter<HorizontalCarouselAdapter.ViewHolder>(){


    /**
     * The inflater is obtained once from the given context and reused for every item view.
     */
    val mLayoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        val view =  mLayoutInflater.inflate(R.layout.item_product, parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = brandProductList.size

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int) {
        val data = brandProductList[position]
        Glide
            .with(MibevelApplication.getInstance())
            .load(data.items?.firstOrNull()?.images?.firstOrNull()?.imageUrl ?: "")
            .listener(GlideListenerHelper.dismissLoading(holder.itemView.findViewById(R.id.loading)))
            .into(holder.itemView.findViewById<ResizableImageView>(R.id.adapter_grid_product_image))
    }

    inner class ViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

}
