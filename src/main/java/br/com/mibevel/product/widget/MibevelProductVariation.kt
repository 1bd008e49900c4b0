package br.com.mibevel.product.widget

import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.provider.model.OrderVariation

/**
 * A picker of one variation of a product (or of the quantity): the value chosen is selected.
 */
interface MibevelProductVariation {

    /**
     * Told the index the picker was built with when the user chooses a value.
     */
    interface SelectionListener {
        fun updateSelection(index: Int)
    }

    interface Listener : SelectionListener

    interface ListenerSimple : SelectionListener

    val selected: String?

    /**
     * The variation picked here; null for the quantity.
     */
    val type: OrderVariation?

    fun setSelected(value: String)

    /**
     * Shows the distinct values of the nodes in available (null slots are skipped); a value can be
     * chosen when one of its nodes is enabled. The selection is cleared. first: this is the level
     * the user chooses now (the levels after it wait for it and can't be chosen yet).
     * canHideSingle: with a single value the picker hides itself. selectSingle: on the first
     * level, a single enabled value is chosen at once, and true is returned so that the caller
     * goes on to the next level. imageColors: image URL of each value, for the colour picker.
     */
    fun updateList(available: Array<ProductVariationTree?>, first: Boolean, canHideSingle: Boolean,
                   selectSingle: Boolean, imageColors: Map<String, String>?): Boolean
}
