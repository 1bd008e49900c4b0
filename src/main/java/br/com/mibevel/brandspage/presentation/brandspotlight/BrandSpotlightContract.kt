package br.com.mibevel.brandspage.presentation.brandspotlight

import androidx.lifecycle.LiveData
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.provider.model.viewmodel.Response

interface BrandSpotlightContract {

    interface View {
        fun onBrandClick(brand: Brand)
    }

    interface Presenter {
        /** LOADING, then SUCCESS with the spotlighted List<Brand> or ERROR. */
        val brandList: LiveData<Response>

        fun loadBrandList()
    }
}
