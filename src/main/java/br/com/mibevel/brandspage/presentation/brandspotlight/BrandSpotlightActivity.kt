/*
 * Shows spotlighted brands in a vertical list, driven by a presenter whose brandList live data
 * emits Response values carrying a status. onCreate sets up the list, subscribes to that live data
 * and then requests the first load. Each emission goes through processResponse to a loading, list
 * or error state. An empty or non-Brand result becomes NoSpotlightedBrandThrowable, which opens
 * the full brand list and closes this screen instead of showing an error panel.
 */
package br.com.mibevel.brandspage.presentation.brandspotlight

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.presentation.adapter.BrandSpotlightAdapter
import br.com.mibevel.brandspage.presentation.brandlist.BrandListActivity
import br.com.mibevel.brandspage.throwables.NoSpotlightedBrandThrowable
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.RedirectWithQueryAndTitle
import br.com.mibevel.provider.model.viewmodel.Response
import br.com.mibevel.provider.model.viewmodel.Status
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

import java.net.ConnectException
import java.net.UnknownHostException

import kotlinx.android.synthetic.main.activity_brand_spotlight.*

class BrandSpotlightActivity : MibevelBaseActivity(), BrandSpotlightContract.View{

    private val adapter: BrandSpotlightAdapter by lazy { BrandSpotlightAdapter(this) }
    private val presenter: BrandSpotlightContract.Presenter by lazy { BrandSpotlightPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_spotlight)
        title = resources.getString(R.string.spotlight_brands_title)
        setDisplayHomeAsUpEnabled(true)
        startRecyclerView()

        // Subscribes before the first load is requested, so the responses it produces reach
        // processResponse.
        presenter.brandList.observe(this, Observer {
            processResponse(it)
        })

        presenter.loadBrandList()

        // Retry repeats the same load, and its result comes back through the same observer.
        btn_error.setOnClickListener{
            presenter.loadBrandList()
        }

        btn_see_all_brands.setOnClickListener {
            val intent = Intent(this, BrandListActivity::class.java)
            startActivity(intent)
        }
    }

    private fun processResponse(response: Response){
        when(response.status){
            Status.LOADING -> showLoading()
            Status.SUCCESS -> showBrandList(response.data)
            Status.ERROR -> showError(response.error)
        }
    }

    private fun showBrandList(data: Any?) {
        // Any data that is not a List becomes null and takes the empty path below.
        val brands = data as? List<*>

        // Only the first element is type-checked, so an empty list or a list starting with a
        // String both end in showError.
        if (brands.isNullOrEmpty() || brands.first() !is Brand){

            showError(NoSpotlightedBrandThrowable(getString(R.string.empty_brand_list)))

            return
        }

        rl_brand_list_container.visible()

        // The check above only covers the first element, and the adapter receives the list as it
        // stands.
        @Suppress("UNCHECKED_CAST")
        adapter.brandList = brands as List<Brand>

        dismissLoading()
    }

    private fun showError(throwable: Throwable?) {
        // Loading is hidden on every error path, including the redirect fallback.
        dismissLoading()

        when(throwable){
            is ConnectException, is UnknownHostException -> {
                tv_error_title.text = getString(R.string.no_network_connection)
                tv_error_message.text = getString(R.string.error_message_no_connection)
            }
            is NoSpotlightedBrandThrowable ->{
                // Without spotlighted brands, fall back to the full brand list
                startActivity(Intent(this, BrandListActivity::class.java))

                // Finishing removes this screen, so going back from the brand list does not return
                // here.
                finish()

                return
            }
            else -> {
                // Any other error shows its own message, or empty text when the throwable or its
                // message is null.
                tv_error_title.text = getString(R.string.placeholder_connection_error_title)

                tv_error_message.text = throwable?.message.orEmpty()
            }
        }

        // The error panel replaces the list container, and showLoading hides the panel again on
        // retry.
        ll_error.visible()

        rl_brand_list_container.gone()
    }

    private fun showLoading() {
        pg_loading.visible()

        ll_error.gone()
    }

    private fun dismissLoading() {
        pg_loading.gone()
    }

    override fun onBrandClick(brand: Brand) {
        // The brand name and id go to the search result screen as its query, under the
        // search_title string.
        val redirectInformation = RedirectWithQueryAndTitle(brand.name, brand.id, context.getString(R.string.search_title))

        RedirectController.redirect(this, ModuleName.SEARCH_RESULT, redirectInformation)
    }

    private fun startRecyclerView() {
        rv_brand_list.adapter = adapter

        rv_brand_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }
}
