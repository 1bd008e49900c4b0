/*
 * brandListPresenter hands out the private implementation, so callers see only the contract.
 * loadBrandList posts LOADING to brandList, then SUCCESS with the repository's list or ERROR with
 * its throwable.
 */
package br.com.mibevel.brandspage.presentation.brandlist

import androidx.lifecycle.MutableLiveData
import br.com.mibevel.brandspage.data.BrandRepository
import br.com.mibevel.provider.model.viewmodel.Response

fun brandListPresenter(): BrandListContract.Presenter = BrandListPresenter()

private class BrandListPresenter : BrandListContract.Presenter {

    override val brandList = MutableLiveData<Response>()

    override fun loadBrandList() {
        // Set with setValue, so this must run on the main thread.
        brandList.value = Response.loading()
        BrandRepository.loadBrands(
            { brandList.value = Response.success(it) },
            { brandList.value = Response.error(it) }
        )
    }
}
