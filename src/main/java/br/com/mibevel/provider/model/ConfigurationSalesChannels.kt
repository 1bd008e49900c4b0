package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class ConfigurationSalesChannels {

    @SerializedName("SalesChannels")
    var salesChannels: List<SalesChannel>? = null
}
