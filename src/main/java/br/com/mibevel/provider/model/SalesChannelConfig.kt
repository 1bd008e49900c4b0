package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Texts and image of the sales channel screens, from the store configuration.
 */
class SalesChannelConfig {

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("Subtitle")
    var subtitle: String? = null

    @SerializedName("Description")
    var description: String? = null

    @SerializedName("ShortDescription")
    var shortDescription: String? = null

    @SerializedName("Button")
    var button: String? = null

    @SerializedName("Image")
    var image: String? = null
}
