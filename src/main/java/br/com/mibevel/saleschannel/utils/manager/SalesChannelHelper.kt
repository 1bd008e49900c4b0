package br.com.mibevel.saleschannel.utils.manager

import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.service.singleton.MibevelServiceConfig

object SalesChannelHelper {

    enum class SalesChannelSuccess {
        SUCCESS,
        REQUIRE_LOGIN
    }

    /**
     * Keeps channel as the app's sales channel. REQUIRE_LOGIN when the channel needs a login and
     * the kept credentials are missing or belong to another channel.
     */
    @JvmStatic
    fun setSalesChannel(channel: SalesChannel): SalesChannelSuccess {
        MibevelServiceConfig.salesChannel = channel

        if (channel.requireLogin && MibevelServiceConfig.teleSalesCredentials?.salesChannelId != channel.id)
            return SalesChannelSuccess.REQUIRE_LOGIN

        return SalesChannelSuccess.SUCCESS
    }
}
