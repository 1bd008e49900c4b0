/*
 * Shows the configured sales channels as tabbed pages of lists, lets the user pick one and returns
 * RESULT_OK to the caller once a choice is complete. onCreate links the tabs and the pager in both
 * directions and shows a loading dialog. It then calls loadChannels after a location callback,
 * after a 10-second fallback, or at once when location permission is missing. loadChannels
 * rebuilds the shared channels list, and updateViews builds the tabs and attaches the pager
 * adapter that reads that same list. Picking a channel clears the cart and either finishes or
 * opens a login screen, whose OK result also finishes.
 */
package br.com.mibevel.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.base.adapter.SalesChannelAdapter
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.provider.model.SalesChannelConfig
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.MyLocation
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.helper.PermissionHelperOld
import br.com.mibevel.utils.ui.widget.MibevelTabLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_sales_channel_list.*

class SalesChannelListActivity: MibevelBaseActivity(), SalesChannelAdapter.Listener {

    companion object {

        private val REQUEST_LOGIN_SALES_CHANNEL = 3574

        /**
         * Returns false when a login screen was started with the given request code, so the caller
         * must wait for that result. It returns true when the selection finished and redirect
         * evaluation already ran.
         */
        fun onSelectSalesChannel(activity: Activity, channel: SalesChannel, code: Int): Boolean {
            when(SalesChannelHelper.setSalesChannel(channel)) {
                SalesChannelHelper.SalesChannelSuccess.REQUIRE_LOGIN -> {
                    activity.startActivityForResult(Intent(activity, LoginSaleChannelActivity::class.java), code)
                    return false
                }
                else -> {
                    RedirectEvaluator.evaluate(activity, Redirect(9))
                    return true
                }
            }
        }
    }

    // Reads channels on every call, so it shows whatever loadChannels last built. Each page gets
    // its own RecyclerView, whose clicks come back to this activity through the Listener.
    private val adapter = object : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(this@SalesChannelListActivity).inflate(R.layout.page_sales_channel_list, container, false)
            val recycler = view.findViewById<RecyclerView>(R.id.sales_channel_list)
            recycler.layoutManager = LinearLayoutManager(recycler.context)
            val adapter = SalesChannelAdapter(channels[position].list, this@SalesChannelListActivity)
            recycler.adapter = adapter
            container.addView(view)

            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        // instantiateItem returns the inflated view itself as the page key, so an identity check
        // is enough.
        override fun isViewFromObject(view: View, obj: Any): Boolean =
                view == obj

        override fun getCount(): Int =
                channels.size

    }

    data class SalesChannels(val name: String, val list: MutableList<SalesChannel> = mutableListOf())

    // Set by loadChannels so the delayed fallback in onCreate skips loading when the location
    // callback already did it.
    private var channelsLoaded = false

    private val channels = mutableListOf<SalesChannels>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_channel_list)
        setDisplayHomeAsUpEnabled(true)

        
        val config = StoreConfig
                .getJson(ConfigurationEnum.SalesChannelConfig)
                ?.let { Gson().fromJson(it, SalesChannelConfig::class.java) }
        
        // The configured button text doubles as the screen title, falling back to label_enter when
        // there is no config.
        title = config?.button ?: getString(R.string.label_enter)

        sales_channel_list_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                sales_channel_list_pager.currentItem = sales_channel_list_tabs.selectedTabPosition
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) { }

            override fun onTabReselected(tab: TabLayout.Tab?) { }
        })

        sales_channel_list_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) { }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
                sales_channel_list_tabs.getTabAt(position)?.select()
            }

        })

        // Dismissed at the end of loadChannels, which every branch below reaches.
        showLoadingDialog()

        // Both permissions must be granted to wait for a location fix; otherwise channels load at
        // once.
        if(PermissionHelperOld.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                PermissionHelperOld.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            MyLocation.registerForRealLocation(object: MyLocation.Listener{
                override fun onLocation(location: Location?) {
                    loadChannels()
                }
            })

            // Fall back to loading without a location fix after 10 seconds
            Handler().postDelayed({
                if(!channelsLoaded)
                    loadChannels()
            }, 10000L)
        } else {

            loadChannels()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled login leaves the user on this list; returning here keeps the result from
        // reaching the superclass.
        if(requestCode == REQUEST_LOGIN_SALES_CHANNEL) {
            if(resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSelectSalesChannel(channel: SalesChannel) {
        // The cart is cleared before the outcome is known, so it is emptied even if the login
        // screen is cancelled.
        getCartManager().clearCart()

        if(onSelectSalesChannel(this, channel, REQUEST_LOGIN_SALES_CHANNEL)) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun getCartManager(): CartRepository {
        return CartManager
    }

    private fun loadChannels() {
        // Set first, so a fallback timer that fires later sees the load as done.
        channelsLoaded = true
        val channels = StoreConfig
                .getConfigurationSalesChannels(ConfigurationEnum.SalesChannelType)?.salesChannels ?: listOf()

        this.channels.clear()

        val names = mutableListOf<String>()

        // Group the channels into one page per tab, in order of first appearance
        channels
            .sortedByDescending { it.location != null }
            .forEach { channel ->
                val index = names.indexOf(channel.tab).let {
                    if(it < 0) {
                        names.add(channel.tab)
                        this.channels.add(SalesChannels(channel.tab))
                        names.size - 1
                    } else it
                }

                this.channels[index].list.add(channel)
            }

        // Distance sorting happens only when at least one channel has a location and MyLocation
        // reports a real fix.
        var hasLocation = false

        channels.forEach {
            if(it.location != null) {
                hasLocation = true
            }
        }

        if(hasLocation && MyLocation.isRealLocation()) {
            this.channels.forEach {
                it.list.forEach {
                    // Every channel in every page gets a distance, including channels whose
                    // location is null.
                    it.distanceToDevice = MyLocation.getDistanceTo(it.location)
                }

                if(it.list.size > 1)
                    // Nearest first within each page; the earlier location-first order does not
                    // survive this sort.
                    it.list.sortWith(compareBy { channel -> channel.distanceToDevice })
            }
        } else {
            this.channels.forEach {
                if(it.list.size > 1)
                    // Without usable distances, each page is ordered alphabetically by channel
                    // name.
                    it.list.sortWith(compareBy { channel -> channel.name })
            }
        }

        updateViews()
        dismissLoadingDialog()
    }

    private fun updateViews() {
        // With zero or one page, the tab strip is hidden because the pager alone is enough.
        if(channels.size <= 1)
            sales_channel_list_tabs.gone()

        // Clearing first keeps a second load from adding duplicate tabs.
        sales_channel_list_tabs.removeAllTabs()
        channels.forEach {
            sales_channel_list_tabs.newTab().apply {
                text = it.name

                sales_channel_list_tabs.addTab(this)
            }
        }

        if(channels.isNotEmpty())
            sales_channel_list_tabs.adjustTabsToFitWidth()

        // Reattaching the adapter and notifying makes the pager rebuild its pages from the
        // refreshed list.
        sales_channel_list_pager.adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
