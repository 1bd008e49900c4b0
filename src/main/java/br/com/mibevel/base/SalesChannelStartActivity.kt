/*
 * Entry screen for choosing a sales channel. It requests location permissions, then reads the
 * configured channels. With none it closes, with one it selects that channel directly, and with
 * more it shows a configurable intro whose button opens SalesChannelListActivity. Results coming
 * back from the login and list flows decide when this screen closes.
 */
package br.com.mibevel.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import br.com.mibevel.base.utils.GeoFenceManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.SalesChannelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.helper.PermissionHelperOld
import com.bumptech.glide.Glide
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_sales_channel_start.*

class SalesChannelStartActivity: MibevelBaseActivity() {

    companion object {
        /**
         * Request code for the single-channel login; any result for it closes this screen.
         */
        const val CLOSE_ANYWAY = 8793
        /**
         * Request code for the channel list; only RESULT_OK closes this screen, so backing out of
         * the list returns here.
         */
        const val SELECTED_CHANNEL_RESULT = 64000
    }

    private val PERMISSIONS_ID = 234

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The permission request runs before the early exits below, so it is made even when this
        // screen closes at once.
        PermissionHelperOld.checkAndRequestMultiplePermission(this, PERMISSIONS_ID,
                mutableListOf(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION))

        val channels = StoreConfig
            .getConfigurationSalesChannels(ConfigurationEnum.SalesChannelType)
            ?.salesChannels

        if(channels.isNullOrEmpty()) {
            finish()
            return
        }

        // A single channel is selected directly, without showing this screen
        if(channels.size == 1) {

            // When this returns false, a login screen was started and onActivityResult closes this
            // screen with CLOSE_ANYWAY. No content view is set on this path.
            if(SalesChannelListActivity.onSelectSalesChannel(this, channels[0], CLOSE_ANYWAY))
                finish()

            return
        }

        setContentView(R.layout.activity_sales_channel_start)

        val config = StoreConfig
                .getJson(ConfigurationEnum.SalesChannelConfig)
                ?.let { Gson().fromJson(it, SalesChannelConfig::class.java) }

        sales_channel_title.text = config?.title
        // Subtitle and button text have string resource fallbacks; title and descriptions are left
        // empty without config.
        sales_channel_subtitle.text = config?.subtitle ?: getString(R.string.app_name)
        sales_channel_description.text = config?.description
        sales_channel_short_description.text = config?.shortDescription
        sales_channel_button.text = config?.button ?: getString(R.string.label_enter)

        // Empty or missing descriptions are hidden rather than leaving blank space.
        if(config?.description.isNullOrEmpty()) {
            sales_channel_description.gone()
        }

        if(config?.shortDescription.isNullOrEmpty()) {
            sales_channel_short_description.gone()
        }

        // The image is loaded only when a non-empty image value is configured.
        if(!config?.image.isNullOrEmpty()) {
            Glide.with(sales_channel_image)
                    .load(config?.image)
                    .into(sales_channel_image)
        }

        sales_channel_button.setOnClickListener {
            startActivityForResult(Intent(this, SalesChannelListActivity::class.java), SELECTED_CHANNEL_RESULT)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runs after every permission result, whatever the request code or the grant outcome.
        GeoFenceManager.initLocalization(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == CLOSE_ANYWAY) {
            finish()
            return
        }

        if(requestCode == SELECTED_CHANNEL_RESULT) {
            if(resultCode == Activity.RESULT_OK)
                finish()

            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}
