/*
 * Lists brands in a RecyclerView under single-character section headers and gives the fast
 * scroller its bubble text. Assigning `brandList` rebuilds `filteredBrandList`, adding a header
 * row before each change of initial. `filterItems` swaps in plain name matches with no headers, or
 * rebuilds the headed list when the text is empty. All adapter callbacks read `filteredBrandList`,
 * and row type is judged by name length alone. Taps on brand rows go to the contract view and to
 * an `ExternalApis` event.
 */
package br.com.mibevel.brandspage.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.libs.HeaderItemViewType
import br.com.mibevel.brandspage.libs.RecyclerViewFastScroller
import br.com.mibevel.brandspage.presentation.brandlist.BrandListContract
import br.com.mibevel.brandspage.utils.unaccent
import br.com.mibevel.externalapis.ExternalApis

class BrandListAdapter(val view: BrandListContract.View) : RecyclerView.Adapter<BrandListAdapter.Holder>(), RecyclerViewFastScroller.BubbleTextGetter {

    /**
     * This is the list actually shown, so positions from RecyclerView index into it rather than
     * into `brandList`.
     */
    private var filteredBrandList: MutableList<Brand> = mutableListOf()

    var brandList: List<Brand> = listOf()
        set(value) {
            field = value
            setFilteredListAddingHeaders(value)
            // `setFilteredBrandList` already notified while the list was still empty, so this
            // second notify is what publishes the rows and headers added afterwards.
            notifyDataSetChanged()
        }


    private fun setFilteredBrandList(value: MutableList<Brand>) {
        filteredBrandList = value
        notifyDataSetChanged()
    }


    private fun setFilteredListAddingHeaders(list: List<Brand>) {
        // Starting from an empty string ensures the first brand always gets a header.
        var previousLetter = ""
        setFilteredBrandList(mutableListOf())

        list.forEach { item ->
            val currentLetter = if (item.name.unaccent().first().isLetter()) {
                item.name.unaccent().first().toUpperCase().toString()
            } else {
                "#"
            }

            if (!currentLetter.equals(previousLetter, true)) {
                // The header row is `item.clone()` with its name set to the one-character letter,
                // and `getItemViewType` later recognises it by that length.
                filteredBrandList.add(item.clone().apply { name = currentLetter })
                previousLetter = currentLetter
            }

            filteredBrandList.add(item)
        }
    }

    fun filterItems(text: String) {
        val list = brandList.filter {
            // Matching is a case-insensitive substring test on the raw name, and the result
            // carries no headers.
            it.name.contains(text, true)
        }.toMutableList()

        if (text.isNotEmpty()) {
            setFilteredBrandList(list)
        } else {
            setFilteredListAddingHeaders(brandList)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // View type 0 gets the brand row layout, and any other type gets the header layout.
        return if (viewType == 0) {

            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_brand, parent, false))

        } else {

            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_brand_header, parent, false))

        }
    }

    override fun getItemCount(): Int {
        return filteredBrandList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = filteredBrandList[position]

        if (getItemViewType(position) == HeaderItemViewType.DEFAULT.index) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name

            holder.itemView.findViewById<LinearLayout>(R.id.ll_all).setOnClickListener {
                view.onBrandClick(item)

                // After the contract view is told, the brand is also reported with the "all
                // brands" channel string.
                ExternalApis.searchResultByBrand(
                        id = item.id.toString(),
                        name = item.name,
                        searchChannel = holder.itemView.context.getString(R.string.event_parameter_value_all_brands_name))
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A brand whose name is one character, or empty, is therefore treated as a header: it gets
        // the header layout and no click listener.
        return if (filteredBrandList[position].name.length > 1) {
            HeaderItemViewType.DEFAULT.index
        } else {
            HeaderItemViewType.HEADER.index
        }
    }

    override fun getTextToShowInBubble(pos: Int): String {
        // The bubble shows the row's first character, which is the header letter or the brand's
        // initial before any unaccenting.
        return filteredBrandList[pos].name.first().toString()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
