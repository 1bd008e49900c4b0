package br.com.mibevel.brandspage.domain

import com.google.gson.annotations.SerializedName

/**
 * What the brand page shows: the description and the banner image.
 */
data class BrandDetail(
    @SerializedName("Id") val id: Int = 0,
    @SerializedName("Name") val name: String = "",
    @SerializedName("Description") val description: String = "",
    @SerializedName("ImageUrl") val imageUrl: String = ""
)
