package br.com.mibevel.provider.model

/**
 * A search for query, filtered by filter (a brand id), under the screen title title.
 */
data class RedirectWithQueryAndTitle(
    val query: String,
    val filter: Int,
    val title: String
)
