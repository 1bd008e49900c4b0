package br.com.mibevel.brandspage.libs

/**
 * The two row kinds of a list with headers; index is the adapter's view type.
 */
enum class HeaderItemViewType(val index: Int) {
    DEFAULT(0),
    HEADER(1)
}
