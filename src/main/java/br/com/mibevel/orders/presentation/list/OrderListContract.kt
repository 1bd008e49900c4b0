package br.com.mibevel.orders.presentation.list

import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface

interface OrderListContract {

    /**
     * The screen: one page of orders per tab, each tab addressed by its position.
     * Failures other than a missing login or document go to showError.
     */
    interface View : ErrorHandlerInterface {
        var presenter: Presenter

        fun setTabs(tabs: List<String>)

        fun showEmptyList(tab: Int)

        fun showRequireLogin(tab: Int)

        fun showRequireDocument(tab: Int)

        fun addOrderItems(tab: Int, orders: List<Order>)

        fun setCanLoadMore(tab: Int, enabled: Boolean)

        fun dismissLoadingMore(tab: Int)

        fun clearOrderList(tab: Int)
    }

    interface Presenter {
        fun init()

        fun onTabSelected(tab: Int)

        fun reload(tab: Int)

        fun loadMore(tab: Int)
    }
}
