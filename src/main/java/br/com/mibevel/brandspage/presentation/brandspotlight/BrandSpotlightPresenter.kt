/*
 * Posts LOADING to brandList, then SUCCESS with the spotlighted brands from BrandRepository, or
 * ERROR with its throwable.
 */
package br.com.mibevel.brandspage.presentation.brandspotlight

import androidx.lifecycle.MutableLiveData
import br.com.mibevel.brandspage.data.BrandRepository
import br.com.mibevel.provider.model.viewmodel.Response

class BrandSpotlightPresenter : BrandSpotlightContract.Presenter {

    override val brandList = MutableLiveData<Response>()

    override fun loadBrandList() {
        // Set with setValue, so loadBrandList must be called on the main thread.
        brandList.value = Response.loading()
        BrandRepository.loadSpotlightedBrands(
            { brandList.value = Response.success(it) },
            { brandList.value = Response.error(it) }
        )
    }
}
