package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * An attachment of a cart item (a gift wrap, an engraving, ...) with its fields.
 */
class DTOCartItemAttachment(

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("Content")
    var content: Map<String, String>? = null
)
