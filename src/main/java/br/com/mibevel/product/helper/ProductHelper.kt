package br.com.mibevel.product.helper

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Seller
import br.com.mibevel.provider.model.Sku

object ProductHelper {

    /**
     * The first SKU in stock, or the first SKU.
     */
    @JvmStatic
    fun getSkuAvailable(product: Product): Sku = product.skus.firstOrNull { it.isAvailable } ?: product.skus[0]

    /**
     * The first seller with stock, or the first seller; a SKU without sellers gets an empty one
     * (no price, no installment).
     */
    @JvmStatic
    fun getSellerAvailable(sku: Sku): Seller = sku.sellers?.firstOrNull { it.Quantity > 0 } ?: sku.sellers?.firstOrNull() ?: Seller()
}
