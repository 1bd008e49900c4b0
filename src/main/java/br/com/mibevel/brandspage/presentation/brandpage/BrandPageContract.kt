/*
 * Contract between the brand page screen and its presenter. The view exposes its intent and
 * display callbacks, and the presenter reads the brand from that intent's extras.
 */
package br.com.mibevel.brandspage.presentation.brandpage

import android.content.Intent
import br.com.mibevel.brandspage.domain.BrandDetail
import br.com.mibevel.brandspage.model.BrandProductDataResponse

interface BrandPageContract {

    interface View {
        /** The screen's intent, with the brand in EXTRA_BRAND_ID and EXTRA_BRAND_NAME. */
        fun getIntent(): Intent

        fun showBrand(brand: BrandDetail)

        fun showLoading()

        fun dismissLoading()

        fun showError(message: String)

        fun showProductList(productList: List<BrandProductDataResponse>)
    }

    interface Presenter {
        /**
         * The brand's name, read from the screen's intent.
         */
        val brandName: String

        fun loadBrand()

        fun loadProductList()
    }

    companion object {
        /**
         * Keys the presenter reads. The id may be stored as any type, since the presenter turns it
         * into text.
         */
        const val EXTRA_BRAND_ID = "BRAND_ID"
        const val EXTRA_BRAND_NAME = "BRAND_NAME"
    }
}
