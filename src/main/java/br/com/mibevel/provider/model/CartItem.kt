package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class CartItem {

    @SerializedName("ProductId")
    var productId: String? = null

    @SerializedName("SkuId")
    var skuId: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Quantity")
    var quantity: Int = 0

    @SerializedName("Price")
    var price: Float = 0f

    @SerializedName("ImageUrl")
    var imageUrl: String? = null

    @SerializedName("Attachments")
    var attachments: List<DTOCartItemAttachment>? = null
}
