package br.com.mibevel.brandspage.presentation.brandlist

import androidx.lifecycle.LiveData
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.provider.model.viewmodel.Response

interface BrandListContract {

    interface View {
        fun onBrandClick(brand: Brand)
    }

    interface Presenter {
        /** LOADING, then SUCCESS with the List<Brand> (sorted by name) or ERROR. */
        val brandList: LiveData<Response>

        fun loadBrandList()
    }
}
