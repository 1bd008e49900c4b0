/*
 * Shows the user's orders in a ViewPager with one page per tab, each page holding an order list, a
 * loading view, a placeholder and a swipe-to-refresh layout. The presenter starts in onCreate,
 * sends the tab titles to setTabs, and then fills or replaces each page's state by tab index.
 * tabsContent keeps the orders for each tab, and tabsCanLoadMore keeps a flag per tab that decides
 * whether scrolling asks for more orders. The tab strip and the pager follow each other through
 * two listeners. Each page is tagged with its position so the view methods can find it.
 */
package br.com.mibevel.orders.presentation.list

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.orders.R
import br.com.mibevel.orders.utils.BankSlipDownload
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.manageSwipeRefresh
import br.com.mibevel.utils.ui.extensions.setPagination
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : MibevelBaseActivity(),
  OrderListContract.View,
  OrderListAdapter.Listener {

  /**
   * LIFECYCLE OVERRIDE ==============================================================================
   */

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_order_list)
    setDisplayHomeAsUpEnabled(true)
    setupTitle()

    // The pager reports zero pages until setTabs adds one entry to tabsContent for each tab.
    order_list_pager.adapter = adapter
    order_list_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab?) {}
      override fun onTabUnselected(tab: TabLayout.Tab?) {}
      override fun onTabSelected(tab: TabLayout.Tab?) {
        // Selecting a tab moves the pager, and the page listener below selects the tab for that
        // page, so the two stay in step whichever one the user touches.
        order_list_pager.currentItem = order_list_tabs.selectedTabPosition
      }
    })

    order_list_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {}
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
      override fun onPageSelected(position: Int) {
        order_list_tabs.getTabAt(position)?.select()
        // The presenter hears about every page change, including swipes that never touched the tab
        // strip.
        presenter.onTabSelected(position)
      }
    })

    // The presenter starts last, after the layout, adapter and listeners are in place, so its
    // callbacks such as setTabs find the views ready.
    presenter.init()
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    // Only the request that the downloader started is passed to it. Every other request code goes
    // on to the base activity.
    if (requestCode == REQUEST_PERMISSION) {
      downloader.onPermissionResult()
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      // The current tab is reloaded for both request codes whatever the resultCode is, so a
      // cancelled login also reloads.
      REQUEST_LOGIN -> presenter.reload(order_list_pager.currentItem)
      REQUEST_EDIT_DOCUMENT -> presenter.reload(order_list_pager.currentItem)
      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onResume() {
    super.onResume()

    // The external APIs are set up in onResume and released in onPause, so they only run while the
    // screen is in front.
    ExternalApis.initialize(this)
    ExternalApis.sendScreen(this, this.getString(R.string.screen_name_orders))
  }

  override fun onPause() {
    ExternalApis.dispose(this)
    super.onPause()
  }

  /**
   * OVERRIDE OF ORDER LIST VIEW =====================================================================
   */

  override fun setTabs(tabs: List<String>) {
    // Each title adds one tab, one empty order list and a load-more flag set to true, so indexes
    // in tabsContent and tabsCanLoadMore match tab positions.
    tabs.forEach {
      val tab = order_list_tabs.newTab()
      tab.text = it
      order_list_tabs.addTab(tab)

      tabsContent.add(mutableListOf())
      tabsCanLoadMore.add(true)
    }

    if (tabs.size <= 1) {
      // With zero or one tab the strip is hidden and only the pager shows.
      gone(order_list_tabs)
    } else {
      order_list_tabs.adjustTabsToFitWidth()
    }

    // This tells the pager that its count has grown so it can inflate pages for the new tabs.
    adapter.notifyDataSetChanged()

    // On the first call currentItem is 0, so the first tab is asked to load.
    this.presenter.onTabSelected(order_list_pager.currentItem)
  }

  override fun showEmptyList(tab: Int) {
    when {
      // The page for this tab may not be inflated yet. The call is posted to run again later and
      // repeats until the tagged page exists.
      !hasChild(tab) -> toolbar.post { showEmptyList(tab) }

      else -> {
        val placeholder = getChildPlaceholder(tab)
        val swipe = getChildSwipe(tab)
        val list = getChildList(tab)

        // Refresh stays on for an empty list, so the user can pull to fetch again.
        swipe?.isEnabled = true
        list?.let { gone(it) }
        placeholder?.let { visible(it) }

        placeholder?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.base_placeholder_delivery))
        placeholder?.setTitle(R.string.empty_order_list)
        // This clears any button text left over from the login or document placeholder on the same
        // page.
        placeholder?.setButtonText(null)
      }
    }
  }

  override fun showRequireLogin(tab: Int) {
    when {
      !hasChild(tab) -> toolbar.post { showRequireLogin(tab) }

      else -> {
        val placeholder = getChildPlaceholder(tab)
        val swipe = getChildSwipe(tab)
        val list = getChildList(tab)

        // Refresh is turned off here because only logging in can change the result. The button
        // below opens the login screen.
        swipe?.isEnabled = false
        list?.let { gone(it) }
        placeholder?.let { visible(it) }

        placeholder?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.base_placeholder_profile))
        placeholder?.setTitle(R.string.require_login_to_see_order_list)
        placeholder?.setButtonText(R.string.do_login_now)
        // The login screen returns with REQUEST_LOGIN, and onActivityResult then reloads the
        // current tab.
        placeholder?.setButtonOnClickListener { openLoginActivity() }
      }
    }
  }

  override fun showRequireDocument(tab: Int) {
    when {
      !hasChild(tab) -> toolbar.post { showRequireDocument(tab) }

      else -> {
        val placeholder = getChildPlaceholder(tab)
        val swipe = getChildSwipe(tab)
        val list = getChildList(tab)

        swipe?.isEnabled = false
        list?.let { gone(it) }
        placeholder?.let { visible(it) }

        placeholder?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.base_placeholder_profile))
        placeholder?.setTitle(R.string.require_document_to_see_order_list)
        placeholder?.setButtonText(R.string.register_document)
        // The edit screen returns with REQUEST_EDIT_DOCUMENT, which also reloads the current tab.
        placeholder?.setButtonOnClickListener { openEditClientActivity() }
      }
    }
  }

  override fun addOrderItems(tab: Int, orders: List<Order>) {
    // New orders are added to the end of the tab's list before the range is announced. For
    // example, 10 orders plus 5 new ones notify an insertion that starts at 10 with a count of 5.
    tabsContent[tab].addAll(orders)
    (getChildList(tab)?.adapter as? OrderListAdapter)?.notifyItemRangeInserted(tabsContent[tab].size - orders.size, orders.size)
    // Any visible loading view or placeholder is hidden and the list is shown again, which undoes
    // the showEmptyList and showRequire states.
    getChildLoading(tab)?.let { gone(it) }
    getChildPlaceholder(tab)?.let { gone(it) }
    getChildList(tab)?.let { visible(it) }
    getChildSwipe(tab)?.isEnabled = true
  }

  override fun setCanLoadMore(tab: Int, enabled: Boolean) {
    // The page's pagination callback reads this flag through canLoadMore before it asks for more
    // orders.
    tabsCanLoadMore[tab] = enabled
  }

  override fun dismissLoadingMore(tab: Int) {
    getChildLoading(tab)?.let { gone(it) }
  }

  override fun clearOrderList(tab: Int) {
    // The list is emptied and fully redrawn, usually before a reload fills it again.
    tabsContent[tab].clear()
    getChildList(tab)?.adapter?.notifyDataSetChanged()
  }

  /**
   * INTERNAL HANDLERS ===============================================================================
   */

  override fun onItemClick(order: Order) {
    RedirectController.redirect(this, ModuleName.ORDER, order)
  }

  override fun printInvoice(order: Order) {
    // REQUEST_PERMISSION is passed so that a permission prompt from the downloader comes back
    // through onRequestPermissionsResult.
    downloader.download(order, REQUEST_PERMISSION)
  }

  override fun trackCodeButton(order: Order) {
    // Only the first package's tracking URL is used.
    val url = order.packages?.getOrNull(0)?.trackingUrl

    // When there is no package or no URL, the tap does nothing.
    if (url.isNullOrEmpty()) return

    RedirectController.redirect(this, ModuleName.INTERNAL_BROWSER, Uri.parse(url))
  }

  internal fun canLoadMore(tab: Int) = tabsCanLoadMore[tab]

  internal fun loadMore(tab: Int) {
    // The loading view shows until addOrderItems or dismissLoadingMore hides it.
    getChildLoading(tab)?.let { visible(it) }
    presenter.loadMore(tab)
  }
  /**
   * PRIVATE METHODS =================================================================================
   */

  private fun setupTitle() {
    // A missing setting becomes an empty string, and an empty string falls back to the default
    // title.
    val title = StoreConfig
      .getString(ConfigurationEnum.overrideMyOrdersTitle) ?: ""

    if (title.isEmpty()) setTitle(R.string.title_my_orders)
    else setTitle(title)
  }

  private fun openLoginActivity() {
    RedirectController.redirect(this, ModuleName.LOGIN, REQUEST_LOGIN)
  }

  private fun openEditClientActivity() {
    RedirectController.redirect(this, ModuleName.EDIT_CLIENT, REQUEST_EDIT_DOCUMENT)
  }

  // The page is looked up by the tab position it is tagged with, since the pager re-adds pages out
  // of order. It returns null while that page is not inflated.
  private fun getChildList(tab: Int): RecyclerView? = order_list_pager.findViewWithTag<View>(tab)?.findViewById(R.id.order_list_list)

  // Like getChildList, this returns null when the page is not inflated. The same holds for the
  // placeholder and swipe lookups below.
  private fun getChildLoading(tab: Int): View? = order_list_pager.findViewWithTag<View>(tab)?.findViewById(R.id.order_list_loading)

  private fun getChildPlaceholder(tab: Int): MibevelPlaceHolder? = order_list_pager.findViewWithTag<View>(tab)?.findViewById(R.id.order_list_placeholder)

  private fun getChildSwipe(tab: Int): View? = order_list_pager.findViewWithTag<View>(tab)?.findViewById(R.id.order_list_swipe)

  // The show methods use this to decide whether to draw now or post a retry.
  private fun hasChild(tab: Int) = order_list_pager.findViewWithTag<View>(tab) != null

  /**
   * COMPANION OBJECT ================================================================================
   */

  companion object {
    /**
     * These codes tell activity and permission results apart in the handlers above, so each value
     * must differ from the others.
     */
    const val REQUEST_LOGIN = 872
    const val REQUEST_EDIT_DOCUMENT = 845
    const val REQUEST_PERMISSION = 7254
  }

  /**
   * FIELDS ==========================================================================================
   */

  override var presenter: OrderListContract.Presenter = OrderListPresenter(this)

  // The downloader is built only when an invoice is first printed.
  private val downloader: BankSlipDownload by lazy {
    BankSlipDownload(this, this, this)
  }

  private val adapter = object : PagerAdapter() {
    // One page for each tab, because setTabs adds one list to tabsContent for each tab.
    override fun getCount(): Int = tabsContent.size
    // Each page's key object is its inflated view, which destroyItem removes from the container.
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
      container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
      val view = LayoutInflater.from(this@OrderListActivity)
        .inflate(R.layout.page_order_list, container, false)

      // The pagination callbacks capture position, so each page checks and loads only its own tab.
      view.findViewById<RecyclerView>(R.id.order_list_list).apply { manageSwipeRefresh(view.findViewById<SwipeRefreshLayout>(R.id.order_list_swipe)) }
        .setPagination(3, { canLoadMore(position) }, { loadMore(position) })

      view.findViewById<RecyclerView>(R.id.order_list_list).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = OrderListAdapter(context, this@OrderListActivity).apply {
          // The adapter gets this tab's list from tabsContent, which addOrderItems and
          // clearOrderList change in place.
          orders = tabsContent[position]
        }
      }


      view.findViewById<SwipeRefreshLayout>(R.id.order_list_swipe).setOnRefreshListener {
        // The refresh spinner is stopped at once, and the reload runs through the presenter.
        view.findViewById<SwipeRefreshLayout>(R.id.order_list_swipe).isRefreshing = false
        presenter.reload(position)
      }

      // Tagging the page with its position is what lets findViewWithTag in the lookups above find
      // it.
      view.tag = position
      container.addView(view)
      return view
    }
  }

  // The outer index is the tab position. Each inner list holds the orders loaded so far for that
  // tab.
  internal val tabsContent = mutableListOf<MutableList<Order>>()
  private val tabsCanLoadMore = mutableListOf<Boolean>()
}
