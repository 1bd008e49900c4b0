/*
 * Shows a searchable list of brands with section headers and a fast scroller, and opens search
 * results when a brand is tapped. onCreate sets up the search box and list first, then observes
 * the presenter's brandList before asking it to load, so each Response goes through
 * processResponse. Three view groups are toggled by status: the progress bar, the list container
 * and the error panel, whose button repeats the load. Typed text filters the adapter directly,
 * without going through the presenter.
 */
package br.com.mibevel.brandspage.presentation.brandlist

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.libs.HeaderItemDecoration
import br.com.mibevel.brandspage.libs.HeaderItemViewType
import br.com.mibevel.brandspage.presentation.adapter.BrandListAdapter
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.RedirectWithQueryAndTitle
import br.com.mibevel.provider.model.viewmodel.Response
import br.com.mibevel.provider.model.viewmodel.Status
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.invisible
import br.com.mibevel.utils.ui.extensions.visible
import kotlinx.android.synthetic.main.activity_brand_list.*
import java.net.ConnectException
import java.net.UnknownHostException

class BrandListActivity : MibevelBaseActivity(), BrandListContract.View {
    private val adapter: BrandListAdapter by lazy { BrandListAdapter(this) }
    private val presenter: BrandListContract.Presenter by lazy { brandListPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_list)
        title = resources.getString(R.string.all_brands_title)
        setDisplayHomeAsUpEnabled(true)
        startSearch()
        startRecyclerView()

        // The observer is registered before loadBrandList runs, so the statuses produced by the
        // load reach processResponse.
        presenter.brandList.observe(this, Observer<Response> { processResponse(it) })

        presenter.loadBrandList()
        // A retry reuses the same load, and its result arrives through the same observer.
        btn_error.setOnClickListener { presenter.loadBrandList() }
    }

    /**
     * The tapped brand's name becomes the search query and its id the filter, so the search-result
     * module opens already narrowed to that brand.
     */
    override fun onBrandClick(brand: Brand) {
        val redirectInformation =
            RedirectWithQueryAndTitle(
                query = brand.name,
                filter = brand.id,
                title = context.getString(R.string.search_title)
            )
        RedirectController.redirect(
            activity = this,
            moduleName = ModuleName.SEARCH_RESULT,
            informations = redirectInformation
        )
    }

    private fun startSearch() {
        edt_search.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null text counts as length 0, so the clear icon stays hidden.
                if ((s?.length ?: 0) > 0) {
                        iv_exit.visible()
                } else {
                    iv_exit.invisible()
                }
                adapter.filterItems(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

            // Resets the search box and the adapter filter to show the full list, then hides the
            // clear icon itself.
            iv_exit.setOnClickListener {
                edt_search.text.clear()
                adapter.filterItems("")
                it.invisible()
            }
    }

    private fun startRecyclerView() {
        rv_brand_list.adapter = adapter
        rv_brand_list.layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                // Example: first visible 0 and last 9 give 10 visible rows, so 10 items hide the
                // scroller and 25 show it. With an empty list both positions are -1, giving 1, so
                // 0 items hide it.
                val firstVisibleItem = findFirstVisibleItemPosition()
                val visibleItemCount = findLastVisibleItemPosition() - firstVisibleItem + 1

                // The fast scroller is only shown when not all items fit on screen
                rv_fast_scroller.visibility = if (adapter.itemCount <= visibleItemCount) View.GONE else View.VISIBLE
            }
        }
        // A position counts as a header when the adapter reports the HEADER view type for it.
        rv_brand_list.addItemDecoration(
            HeaderItemDecoration(
                parent = rv_brand_list,
                stickHeaderItem = false,
                isHeader = { position -> (rv_brand_list.adapter as BrandListAdapter).getItemViewType(position) == HeaderItemViewType.HEADER.index }
            )
        )
        // The scroller is bound to this list and uses the bubble and handle views from the given
        // layout.
        rv_fast_scroller.setRecyclerView(rv_brand_list)
        rv_fast_scroller.setViewsToUse(R.layout.model_recyclerview_fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle)
    }

    private fun processResponse(response: Response) {
        when (response.status) {
            Status.LOADING -> showLoading()
            Status.SUCCESS -> showBrandList(response.data)
            Status.ERROR -> showError(response.error)
        }
    }

    private fun showBrandList(data: Any?) {
        // The element type is judged from the first entry only. An empty list or other data is
        // shown as an error carrying the empty-list message.
        if (data is List<*> && data.isNotEmpty() && data.first() is Brand) {
            rl_brand_list_container.visible()
            adapter.brandList = data as List<Brand>
            dismissLoading()
        } else showError(Throwable(getString(R.string.empty_brand_list)))
    }

    private fun showError(throwable: Throwable?) {
        dismissLoading()

        // Connection and host-lookup failures get fixed no-connection texts. Any other error shows
        // a generic title with the throwable's message, or an empty string when there is none.
        if ((throwable is ConnectException || throwable is UnknownHostException)) {
            tv_error_title.text = getString(R.string.no_network_connection)
            tv_error_message.text = getString(R.string.error_message_no_connection)
        } else {
            tv_error_title.text = getString(R.string.placeholder_connection_error_title)
            tv_error_message.text = throwable?.message ?: ""
        }
        ll_error.visible()
        rl_brand_list_container.gone()
    }

    /**
     * The list container is left as it is here. Only a success shows it and only an error hides
     * it.
     */
    private fun showLoading() {
        pg_loading.visible()
        ll_error.gone()
    }

    private fun dismissLoading() {
        pg_loading.gone()
    }
}
