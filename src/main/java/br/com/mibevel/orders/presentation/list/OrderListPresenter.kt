package br.com.mibevel.orders.presentation.list

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.service.Service
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import com.android.volley.Request
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder

/**
 * Loads the logged-in client's orders of each tab, page by page. A tab loads its first page when
 * it is first selected, and again when selected after the logged-in client changed.
 */
class OrderListPresenter(private val view: OrderListContract.View) : OrderListContract.Presenter {

    /** A tab of the store configuration: its title and the order status group it lists. */
    private class Tab(@SerializedName("Title") val title: String?, @SerializedName("Status") val status: String?)

    /** One page of orders as the API answers it. */
    private class Page(@SerializedName("Orders") val orders: List<Order>?, @SerializedName("TotalPages") val totalPages: Int)

    private class TabState(val status: String) {
        /** The client token that the tab shows orders for; null until the tab is loaded. */
        var client: String? = null
        var page = 0
        var totalPages = 0
        var loading = false
        /** Bumped on each reload, so that answers to an older load are dropped. */
        var generation = 0
    }

    private val tabs = mutableListOf<TabState>()

    private val token: String
        get() = MibevelServiceConfig.clientToken ?: ""

    override fun init() {
        val configured: List<Tab> = StoreConfig.getJson(ConfigurationEnum.orderListTabs)
            ?.let { Gson().fromJson<List<Tab>>(it, object : TypeToken<List<Tab>>() {}.type) } ?: emptyList()
        tabs.clear()
        configured.forEach { tabs.add(TabState(it.status ?: "")) }
        view.setTabs(configured.map { it.title ?: "" })
        // Tabs not loaded yet ask for no more pages.
        tabs.forEachIndexed { index, state -> if (state.client == null) view.setCanLoadMore(index, false) }
    }

    override fun onTabSelected(tab: Int) {
        val state = tabs.getOrNull(tab) ?: return
        if (state.client != token) reload(tab)
    }

    override fun reload(tab: Int) {
        val state = tabs.getOrNull(tab) ?: return
        view.clearOrderList(tab)
        view.setCanLoadMore(tab, false)
        state.client = token
        state.page = 0
        state.totalPages = 0
        state.loading = false
        state.generation++
        if (token.isEmpty()) view.showRequireLogin(tab) else load(tab, 1)
    }

    override fun loadMore(tab: Int) {
        val state = tabs.getOrNull(tab) ?: return
        if (state.loading || state.client == null || state.page >= state.totalPages) {
            if (!state.loading) view.dismissLoadingMore(tab)
            return
        }
        load(tab, state.page + 1)
    }

    private fun load(tab: Int, page: Int) {
        val state = tabs[tab]
        val generation = state.generation
        state.loading = true
        val path = "orders?tab=" + URLEncoder.encode(state.status, "UTF-8") + "&page=" + page
        Service.request<Page>(Request.Method.GET, path, null, Page::class.java, { result ->
            if (generation == state.generation) {
                state.loading = false
                state.page = page
                state.totalPages = result.totalPages
                val orders = result.orders ?: emptyList()
                view.setCanLoadMore(tab, page < result.totalPages)
                if (page == 1 && orders.isEmpty()) view.showEmptyList(tab) else view.addOrderItems(tab, orders)
                view.dismissLoadingMore(tab)
            }
        }, { error ->
            if (generation == state.generation) {
                state.loading = false
                view.dismissLoadingMore(tab)
                when (error.httpCode) {
                    401 -> view.showRequireLogin(tab)
                    403 -> view.showRequireDocument(tab)
                    else -> {
                        // Selecting the tab again retries a first page that failed.
                        if (page == 1) state.client = null
                        view.showError(error)
                    }
                }
            }
        })
    }
}
