/*
 * Reads the brand from the view's intent each time it is needed, asks BrandRepository for the
 * brand and its products, and passes each result or error message to the view.
 */
package br.com.mibevel.brandspage.presentation.brandpage

import br.com.mibevel.brandspage.data.BrandRepository

class BrandPagePresenter(private val view: BrandPageContract.View) : BrandPageContract.Presenter {

    /**
     * Read on every access; a missing extra gives an empty name.
     */
    override val brandName: String
        get() = view.getIntent().getStringExtra(BrandPageContract.EXTRA_BRAND_NAME).orEmpty()

    // the id may come as an Int or as text
    private val brandId: String
        get() = view.getIntent().extras?.get(BrandPageContract.EXTRA_BRAND_ID)?.toString().orEmpty()

    override fun loadBrand() {
        view.showLoading()
        // Failures reach the view as their message text, empty when the throwable has none.
        BrandRepository.loadBrand(brandId, view::showBrand) { view.showError(it.message.orEmpty()) }
    }

    override fun loadProductList() {
        // No loading indicator is shown for this request.
        BrandRepository.loadProducts(brandId, view::showProductList) { view.showError(it.message.orEmpty()) }
    }
}
