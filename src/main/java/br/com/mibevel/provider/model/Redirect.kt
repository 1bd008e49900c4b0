package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Where a banner, a push or a link leads; type is the server's code of the target screen.
 */
class Redirect(

    @SerializedName("Type")
    var type: Int = 0
) {

    @SerializedName("SearchCriteria")
    var searchCriteria: SearchCriteria? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("CustomPageId")
    var customPageId: Int = 0
}
