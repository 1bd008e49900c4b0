package br.com.mibevel.brandspage.model

import com.google.gson.annotations.SerializedName

/**
 * A product of a brand, as the brand's product list answers it: its items (SKUs) with their images.
 */
data class BrandProductDataResponse(
    @SerializedName("Id") val id: String? = null,
    @SerializedName("Name") val name: String? = null,
    @SerializedName("Items") val items: List<Item>? = null
) {
    data class Item(@SerializedName("Images") val images: List<Image>? = null)

    data class Image(@SerializedName("ImageUrl") val imageUrl: String? = null)
}
