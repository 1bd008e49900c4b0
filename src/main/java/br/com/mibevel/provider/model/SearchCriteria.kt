package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class SearchCriteria {

    /**
     * Text the user searched for.
     */
    @SerializedName("Query")
    var query: String? = null

    /**
     * A ready query for the search API (category path, collection, brand, ...).
     */
    @SerializedName("ApiQuery")
    var apiQuery: String? = null
}
