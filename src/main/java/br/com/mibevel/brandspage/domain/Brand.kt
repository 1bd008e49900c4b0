package br.com.mibevel.brandspage.domain

import com.google.gson.annotations.SerializedName

/**
 * A brand of the shop. The brand list also uses copies of it as letter headers (see clone).
 */
data class Brand(
    @SerializedName("Id") val id: Int = 0,
    @SerializedName("Name") var name: String = "",
    @SerializedName("ImageUrl") val imageUrl: String = ""
) {
    fun clone(): Brand = copy()
}
