/*
 * Lets the user pick one SKU of a product by its variation values, plus a quantity, and passes the
 * result to a Listener. The product's SKUs are first turned into a ProductVariationTree with one
 * level per ordered variation. Each variation gets a widget shown as a ViewPager page, followed by
 * a final quantity page. When a widget reports a choice through updateSelection,
 * updateAllVariations walks the tree along the current selections and refreshes the options of the
 * levels below; once a full path is chosen it sets selectedSku and refreshes price, image and
 * button. The add button hands selectedSku and the quantity to the listener, or shows a warning
 * while no SKU is resolved.
 */
package br.com.mibevel.product.dialog

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.favorite.FavoriteCheckboxHelper
import br.com.mibevel.product.R
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationDefault
import br.com.mibevel.product.widget.MibevelProductVariationQuantity
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.OrderVariation
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelPageIndicator
import br.com.mibevel.utils.ui.widget.MibevelTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.rd.animation.type.AnimationType
import java.util.ArrayList
import java.util.Stack

/**
 * The constructor is protected, so callers go through create. sku preselects a SKU. type changes
 * only the button's text and whether an unavailable SKU disables the button.
 */
open class ChooseQuantitySkuDialog @JvmOverloads protected constructor(protected val mContext: Context, var listener: Listener?,
                                                         protected var product: Product, protected val type: Type = Type.CART,
                                                         protected val sku: Sku? = null)
    : AppCompatDialog(mContext), MibevelProductVariation.ListenerSimple {

    private val theme by WeakLazy { br.com.mibevel.service.singleton.StoreTheme.getInstance().mibevelTheme }

    protected var root = ProductVariationTree.create()

    /**
     * Number of nodes created below the root by createProductVariationTree; it sizes the scratch
     * array in updateAllVariations. Example: SKUs Red/S and Red/M create Red, S and M, so the
     * count is 3.
     */
    var productVariationTreeSize = 0
    private var totalVariations = 0

    /**
     * Lazy, so the lookup runs only after setContentView in the init block has inflated the
     * layout.
     */
    protected val pager by lazy {
        findViewById<ViewPager>(R.id.dialog_choose_quantity_product_view_pager_variations)
    }

    protected val addButton by lazy {
        findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button)
    }

    /**
     * When no SKU is resolved and views holds only this many pages (the quantity page alone),
     * initProduct falls back to its default SKU.
     */
    protected var minimumViews = 1

    /**
     * Starts as the constructor's SKU. updateAllVariations sets it when a full path is chosen and
     * clears it otherwise, and onAddClick refuses to proceed while it is null.
     */
    protected var selectedSku = sku

    /**
     * Walks from the root along the selections of the first orderOffset widgets, then rebuilds the
     * option lists of every level from orderOffset down. Example with levels Color and Size:
     * choosing a color calls this with offset 1, so the reached node is that color, selectedSku is
     * cleared and the Size widget receives that color's children. Choosing a size then calls it
     * with offset 2; this reaches a leaf whose sku becomes selectedSku, and the rebuild loop does
     * not run.
     */
    protected fun updateAllVariations(orderOffset: Int, canHideSingleVariation: Boolean) {
        var variation: ProductVariationTree = root
        var i = 0
        while (i < orderOffset && i < product.OrderedVarations.size) {
            // Stops at the deepest node matching the selections; a selection with no matching
            // child ends the walk early.
            variation = variation.getNode(variations[i]?.selected) ?: break
            i++
        }


        // The reached node's sku counts as the selection only when the offset covers every ordered
        // variation and a node was reached (a product without variations has only the bare root).
        // Otherwise the selection is cleared.
        if (orderOffset == product.OrderedVarations?.size ?: 0 && variation.sku != null) {
            selectedSku = variation.sku
            updateImage(variation.sku)
            updatePrice(variation.sku)
            updateButton(variation.sku)
        }else{
            selectedSku = null
        }

        // Breadth-first list of reached nodes. It grows while each level is scanned, so the next
        // level sees the children just added.
        val tree = ArrayList<ProductVariationTree>()
        tree.add(variation)
        // Sized by the total tree node count, so count cannot run past it within one level.
        val availableVariations = arrayOfNulls<ProductVariationTree>(productVariationTreeSize)

        for (i in orderOffset until product.OrderedVarations.size) {
            // Only the first unresolved level updates the price, using its first available child
            // SKU.
            var hasPrice = i != orderOffset
            // Next free slot in availableVariations for this level. It is reset for each level,
            // while the array itself is reused.
            var count = 0

            // tree.indices is evaluated once, so nodes appended during this pass are visited only
            // at the next level.
            for (j in tree.indices) {
                if (tree[j].childsSize == 0) continue

                // Only nodes whose children belong to the current ordered variation contribute;
                // nodes from shallower levels fail this test.
                if (tree[j].getNode(0).type == product.OrderedVarations[i]) {
                    for (k in 0 until tree[j].childsSize) {
                        if (!hasPrice) {
                            if (tree[j].getNode(k).sku != null && isAvailable(tree[j].getNode(k).sku)) {
                                hasPrice = true
                                updatePrice(tree[j].getNode(k).sku)
                            }

                        }
                        availableVariations[count++] = tree[j].getNode(k)
                        tree.add(tree[j].getNode(k))
                    }
                }
            }

            // The second argument flags the first unresolved level. If the widget answers true,
            // the walk restarts one level deeper and this call returns, leaving the remaining
            // levels to the recursive call.
            if (variations[i]?.updateList(availableVariations, i == orderOffset,
                        canHideSingleVariation, true, product.ImageColorsPerVariation) == true) {
                updateAllVariations(orderOffset + 1, canHideSingleVariation)
                return
            }
        }
    }

    protected val views: MutableList<View> by lazy {
        mutableListOf<View>()
    }

    /**
     * Indexed like product.OrderedVarations, with the quantity widget appended last. Slots whose
     * variation type has no widget stay null. Unlike views, hidden widgets are kept, so indices
     * here can differ from pager positions.
     */
    protected var variations: MutableList<MibevelProductVariation?> = mutableListOf()

    /**
     * Serves the prebuilt views directly: instantiateItem adds the stored view to the container
     * rather than inflating a new one.
     */
    protected val adapter: PagerAdapter by lazy {
        object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(this@ChooseQuantitySkuDialog.views[position])
                return this@ChooseQuantitySkuDialog.views[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return this@ChooseQuantitySkuDialog.views.size
            }

            /**
             * POSITION_NONE makes every notifyDataSetChanged drop and re-add all pages, so
             * removals from views take effect.
             */
            override fun getItemPosition(`object`: Any): Int {
                return POSITION_NONE
            }
        }
    }

    enum class Type {
        CART,
        SHOPPING_LIST
    }

    interface Listener {

        fun onSelected(product: Product, sku: Sku, quantity: Int)

    }

    /**
     * Order matters: the layout must be set before init() looks up views. init() is open and runs
     * here during construction, so an override runs before the subclass's own property
     * initializers.
     */
    init {
        setContentView(R.layout.dialog_choose_quantity_product)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        init()
        FavoriteCheckboxHelper.init(context, findViewById<CheckBox>(R.id.favorite_product_icon), product)
    }

    /**
     * Sets the button text, favorite icon and title, then builds the variation pages. A product
     * with no SKUs gets a dismiss posted to the title view, which runs after construction
     * finishes; the pager, prices and close button are then left unset.
     */
    protected open fun init() {
        if (type == Type.CART) {
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setText(
                    StoreConfig.getString(ConfigurationEnum.buyButtonText)
                            ?: context.getText(R.string.label_add))
        } else {
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setText(R.string.label_advance)
        }

        if (StoreConfig.getBoolean(ConfigurationEnum.hasFavorite)) {
            visible(findViewById<CheckBox>(R.id.favorite_product_icon))
        } else {
            gone(findViewById<CheckBox>(R.id.favorite_product_icon))
        }

        findViewById<TextView>(R.id.dialog_choose_quantity_product_title).text = product.name

        if (product.skus == null || product.skus.isEmpty()) {
            findViewById<TextView>(R.id.dialog_choose_quantity_product_title).post { dismiss() }

            return
        }

        findViewById<ViewPager>(R.id.dialog_choose_quantity_product_view_pager_variations).adapter = adapter
        initProduct(product)
        findViewById<MibevelPageIndicator>(R.id.dialog_choose_quantity_product_dots_variations).also {
            it.setViewPager(pager)
            it.setAnimationType(AnimationType.FILL)
            it.setRadius(7)
            it.setPadding(15)
            visible(it)
        }

        // This local sku shadows the property. It is the preselected SKU, or otherwise the one
        // ProductHelper picks as available, and feeds only the installment line.
        val sku = sku?: ProductHelper.getSkuAvailable(product)
        val seller = ProductHelper.getSellerAvailable(sku)
        val bestInstallment = seller.BestInstallment
        // The strike-through flag is set once here; updatePrice only toggles the list price's
        // visibility and text.
        findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_list_price).run {
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        if (bestInstallment != null && bestInstallment.value != 0f) {
            val labelInstallment = bestInstallment.installmentLabelAddProductModal
            findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_best_installment).run {
                text = context.getString(R.string.label_installments_up_to, bestInstallment.count, PriceFormatter.format(bestInstallment.value)) + " " + labelInstallment
                setTextColor(theme.installmentPriceColor.formattedColor)
            }
        } else gone(findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_best_installment))

        findViewById<ImageView>(R.id.dialog_choose_quantity_close).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Fills price, image and button from a default SKU, builds the tree and one widget per ordered
     * variation, runs the first updateAllVariations, then restores any resolved selection in the
     * widgets. skuAux is the preselected SKU, else the first available one, else the first SKU.
     * init returns before calling this when skus is empty, so skus[0] exists.
     */
    @Suppress("DEPRECATION")
    protected open fun initProduct(product: Product) {
        var skuAux = sku?: product.skus.firstOrNull { it.isAvailable }?: product.skus[0]
        updatePrice(skuAux)
        updateImage(skuAux)
        updateButton(skuAux)
        // One empty slot per ordered variation, filled below
        variations = arrayOfNulls<MibevelProductVariation?>(product.OrderedVarations.size).toMutableList()
        // Sorts the product's own list in place. The tree levels and the index-to-view mapping
        // below follow this sorted order.
        product.OrderedVarations.sort()

        // Counts created widgets, so only the first widget gets true in its last argument.
        var tempPos = 0
        createProductVariationTree()
        for (i in product.OrderedVarations.indices) {
            // Type 2 gets a color widget, 1 a size widget and 0 a default widget. Any other type
            // creates no page and leaves its slot in variations null.
            when (product.OrderedVarations[i].type) {
                2 -> {
                    variations[i] = MibevelProductVariationColor(context, product.realId,
                            product.OrderedVarations[i], this, i, true,
                            false, tempPos++ == 0)
                    views.add(variations[i] as MibevelProductVariationColor)
                }
                1 -> {
                    variations[i] = MibevelProductVariationSize(context,
                            product.OrderedVarations[i], this, i, true, false,
                            tempPos++ == 0)
                    views.add(variations[i] as MibevelProductVariationSize)
                }
                0 -> {
                    variations[i] = MibevelProductVariationDefault(context,
                            product.OrderedVarations[i], this, i, true, false,
                            tempPos++ == 0)
                    views.add(variations[i] as MibevelProductVariationDefault)
                }
            }

        }

        // Appended after all variation widgets, so it is the last page and the last entry of
        // variations.
        val productVariationQuantity = MibevelProductVariationQuantity(context, null)
        views.add(productVariationQuantity)
        variations.add(productVariationQuantity)

        // Options are computed for every level starting at the root. The hide flag is the inverse
        // of the canShowSingleVariation setting.
        updateAllVariations(0, !StoreConfig.getBoolean(ConfigurationEnum.canShowSingleVariation))

        // Without a resolved path, use the constructor's SKU if one was given, or skuAux when only
        // the quantity page exists. The page count is taken before GONE pages are removed.
        if(selectedSku == null)
            if (sku != null)
                selectedSku = sku
            else if (views.size == minimumViews)
                selectedSku = skuAux

        // Drops pages hidden during updateAllVariations before the pager is refreshed.
        val viewsAux = views.iterator()
        while (viewsAux.hasNext()) if (viewsAux.next().visibility == View.GONE) viewsAux.remove()
        adapter.notifyDataSetChanged()

        // Pushes the chosen SKU's first value for each variation into the matching widget. Entries
        // with a null type are skipped, and the !! throws if the SKU has no value for a widget's
        // variation name.
        if(selectedSku != null) {
            for (i in variations.indices) {
                if (variations[i] != null) {
                    variations[i]?.type?.let {
                        variations[i]?.setSelected(selectedSku?.variations?.get(it.name)?.get(0)!!)
                    }
                }
            }
            // adapter.count is one past the last position; ViewPager clamps it to the last page,
            // which is the quantity page.
            findViewById<ViewPager>(R.id.dialog_choose_quantity_product_view_pager_variations).setCurrentItem(adapter.count)
        }

        findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setOnClickListener { onAddClick() }
    }


    // Builds one tree level per ordered variation from the variation values of every SKU
    private fun createProductVariationTree() {
        // One depth-first frame: the variation of the current level, the index into this SKU's
        // values for it, and the parent node where matches are looked up or added.
        class ForStack {
            var variation: OrderVariation? = null
            var position = 0
            var node: ProductVariationTree? = null
        }

        // Recreated on every call, so nodes from an earlier build are discarded along with the
        // counter.
        root = ProductVariationTree("root", OrderVariation())
        productVariationTreeSize = 0

        // Each SKU is walked depth-first over every combination of its values, because a SKU may
        // list several values per variation. Shared prefixes reuse existing nodes.
        for (i in product.skus.indices) {
            val stack = Stack<ForStack>()
            var aux = ForStack()
            // Without ordered variations the tree stays a bare root.
            aux.variation = product.OrderedVarations.firstOrNull() ?: return
            aux.position = 0
            aux.node = root

            if (product.skus[i].variations == null) continue

            // Runs while the SKU has values for the current level's variation. If it has none, the
            // walk for this SKU ends at once, even with frames left on the stack.
            while (product.skus[i].variations!![aux.variation!!.name] != null && aux.position <= product.skus[i].variations!![aux.variation!!.name]!!.size) {
                // All values at this level are done: resume the parent frame at its next value, or
                // finish when no parent is left.
                if (aux.position == product.skus[i].variations!![aux.variation!!.name]!!.size) {
                    if (stack.size == 0) break
                    aux = stack.pop()
                    aux.position++
                    continue
                }

                var node = aux.node!!.getNode(product.skus[i].variations!![aux.variation!!.name]!![aux.position])

                // Only the first SKU to reach a node sets its sku, position and enabled state;
                // later SKUs on the same path reuse the node unchanged. Example: with SKUs A Red/S
                // and B Red/M, the shared Red node keeps sku A.
                if (node == null) {
                    node = ProductVariationTree(product.skus[i].variations!![aux.variation!!.name]!![aux.position], aux.variation)
                    node.setParent(aux.node)
                    node.setSkuPosition(i)
                    node.sku = product.skus[i]

                    // A node is enabled when any seller of its SKU has a positive Quantity;
                    // otherwise setEnabled is never called.
                    if (product.skus[i].sellers != null) {
                        for (j in product.skus[i].sellers.indices) {
                            if (product.skus[i].sellers[j].Quantity > 0) {
                                node.setEnabled(true)
                                break
                            }
                        }
                    }

                    aux.node!!.addNode(node)
                    productVariationTreeSize++
                }

                // stack.size is the current frame's level index. Below the last level, descend
                // into the node just handled; after the push, stack.size is the next level's
                // index. At the last level, move on to the next value.
                if (stack.size + 1 < product.OrderedVarations.size) {
                    stack.push(aux)
                    aux = ForStack()
                    aux.position = 0
                    aux.node = node
                    aux.variation = product.OrderedVarations[stack.size]

                } else {
                    aux.position++
                }
            }
        }
    }

    /**
     * Checks only the first seller, which must exist and have a positive Quantity and Price. It
     * decides which option's price updateAllVariations shows.
     */
    private fun isAvailable(sku: Sku?): Boolean {
        return sku != null && sku.sellers.isNotEmpty() && sku.sellers[0].Quantity > 0 && sku.sellers[0].Price  > 0
    }

    /**
     * Reads only the first seller. No seller, or a Price of 0, shows the out-of-stock text and
     * hides the special and list prices.
     */
    protected fun updatePrice(sku: Sku) {
        if (!sku.sellers.isEmpty() && sku.sellers[0].Price != 0f) {

            // A special price replaces the displayed price and shows its description. A null
            // special amount is shown as 0.
            if (sku.sellers[0].SpecialPrice != null) {
                visible(findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_slip_direct))
                findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_slip_direct).text = sku.sellers[0].SpecialPrice.descriptionAddProductModal
                findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_price).text = PriceFormatter.format(sku.sellers[0].SpecialPrice.price ?: 0f)
            } else {
                gone(findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_slip_direct))
                findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_price).text = PriceFormatter.format(sku.sellers[0].Price)
            }

            val priceSlip = sku.sellers[0].ListPrice
            val price = sku.sellers[0].Price

            // The struck-through list price appears only when it is nonzero and differs from the
            // regular Price, even while a special price is shown.
            if (priceSlip != price && priceSlip != 0f) {
                visible(findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_list_price))
                findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_list_price).text = PriceFormatter.format(priceSlip)

            } else {
                gone(findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_list_price))
            }
        } else {
            findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_price).setText(R.string.error_product_out_of_stock)
            gone(findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_slip_direct))
            gone(findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_list_price))
        }
    }

    /**
     * Shopping-list dialogs keep the button enabled for any SKU. Cart dialogs enable it only when
     * sku.isAvailable; otherwise the button turns gray, is disabled and shows the out-of-stock
     * text.
     */
    protected fun updateButton(sku: Sku) {
        if (type == Type.SHOPPING_LIST || sku.isAvailable) {
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setColor(3)
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).isEnabled = true
            if (type == Type.CART) {
                findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).text = StoreConfig.getString(ConfigurationEnum.buyButtonText)
                        ?: context.getText(R.string.label_add)
            } else {
                findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setText(R.string.label_advance)
            }
        } else {
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setColor(4,
                    ContextCompat.getColor(context, R.color.gray))
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).isEnabled = false
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setText(R.string.error_product_out_of_stock)
        }
    }

    /**
     * Takes the first image with a URL or a tag, preferring its URL and otherwise filling the
     * tag's width and height placeholders with 950. When no URL results, the current image is left
     * as it is. Otherwise the image is cleared and the progress bar shows until Glide finishes.
     */
    protected fun updateImage(sku: Sku) {
        val image = sku.images.firstOrNull { it.ImageUrl != null || it.ImageTag != null }

        var url: String? = null
        if (!TextUtils.isEmpty(image?.ImageUrl)) {
            url = image?.ImageUrl
        } else if (!TextUtils.isEmpty(image?.ImageTag)) {
            url = image?.ImageTag?.replace("#width#", "950")?.replace("#height#", "950")
        }

        if (url != null) {
            visible(findViewById<ProgressBar>(R.id.dialog_choose_quantity_product_progressbar))
            findViewById<ImageView>(R.id.dialog_choose_quantity_product_image).setImageDrawable(null)
            Glide.with(context)
                    .load(url)
                    .listener(object : RequestListener<Drawable> {

                        // Returning true tells Glide the failure is handled, so only the error
                        // drawable set here is shown.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            gone(findViewById<ProgressBar>(R.id.dialog_choose_quantity_product_progressbar))
                            findViewById<ImageView>(R.id.dialog_choose_quantity_product_image).setImageResource(R.drawable.product_error)

                            return true
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            gone(findViewById<ProgressBar>(R.id.dialog_choose_quantity_product_progressbar))

                            // Returning false lets Glide put the drawable into the ImageView.
                            return false
                        }
                    })
                    .into(findViewById<ImageView>(R.id.dialog_choose_quantity_product_image))
        }
    }

    /**
     * Returns the pager position in views of the first widget whose selection is null or empty, or
     * null when every widget has one. Each page is cast to MibevelProductVariation, which holds
     * because only such widgets are added.
     */
    private fun getNextNonSelectedVariation(): Int? = views.map {
        it as MibevelProductVariation
    }.indexOfFirst { it.selected.isNullOrEmpty() }.takeIf { it != -1 }

    /**
     * The scroll is posted so that it runs after the newly visible warning has been laid out.
     */
    private fun showWarning() {
        visible(findViewById<TextView>(R.id.dialog_choose_quantity_product_warning_variations))
        findViewById<TextView>(R.id.dialog_choose_quantity_product_warning_variations)
                .post { findViewById<ScrollView>(R.id.dialog_choose_quantity_product_scroll_view).fullScroll(View.FOCUS_DOWN) }
    }

    private fun hideWarning() {
        gone(findViewById<TextView>(R.id.dialog_choose_quantity_product_warning_variations))
    }

    /**
     * index is the level whose selection changed, and the levels after it are recomputed. The
     * pager then moves to the first page without a selection. When none remain it moves past the
     * end, which is clamped to the last page.
     */
    override fun updateSelection(index: Int) {
        hideWarning()

        updateAllVariations(index + 1, false)
        adapter.notifyDataSetChanged()

        findViewById<ViewPager>(R.id.dialog_choose_quantity_product_view_pager_variations).currentItem = getNextNonSelectedVariation()
                ?: variations.size
    }

    protected open fun onAddClick() {
        KeyboardHelper.hide(context, pager)
        // No full path is chosen: warn, and show the first page that still lacks a selection.
        if (selectedSku == null) {
            showWarning()
            pager.currentItem = getNextNonSelectedVariation()
                    ?: adapter.count
            return
        }

        // The quantity comes from the last entry of variations, the quantity widget, and is 0 when
        // it has no selection.
        listener?.onSelected(product, selectedSku!!, variations.last()?.selected?.toInt() ?: 0)
    }

    companion object {

        const val CREATE_CHOOSE_QUANTITY_SKU_DIALOG_BUILDER = "CreateChooseQuantitySkuDialogBuilder"

        /**
         * Asks the PRODUCT module for an object under CREATE_CHOOSE_QUANTITY_SKU_DIALOG_BUILDER,
         * passing the arguments as BuilderArguments. If no module answers, or the result is not a
         * ChooseQuantitySkuDialog, this class is built directly.
         */
        @JvmOverloads
        @JvmStatic
        fun create(
            context: Context,
            listener: Listener?,
            product: Product,
            type: Type = Type.CART,
            sku: Sku? = null
        ): ChooseQuantitySkuDialog {
            return (Controller.getModuleInterface(ModuleName.PRODUCT)?.createObject(
                CREATE_CHOOSE_QUANTITY_SKU_DIALOG_BUILDER,
                BuilderArguments(context, listener, product, type, sku)
            ) as? ChooseQuantitySkuDialog) ?: ChooseQuantitySkuDialog(context, listener, product, type, sku)
        }
    }

    /**
     * Bundles the constructor arguments for the module factory used by create.
     */
    protected data class BuilderArguments(
        val context: Context,
        val listener: Listener?,
        val product: Product,
        val type: Type,
        val sku: Sku?
    )
}
