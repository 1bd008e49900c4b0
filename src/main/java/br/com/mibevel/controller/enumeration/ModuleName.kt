/*
 * Each entry pairs a module's name with an optional class name. Controller loads that class by
 * reflection, so an entry without a screen, or one whose class is absent from the build, counts as
 * a module that is not held.
 */
package br.com.mibevel.controller.enumeration

/**
 * The app's modules. type is the module's name; screen is the class of the screen of a module
 * that this program holds (null for one it does not hold).
 */
enum class ModuleName(val type: String, val screen: String? = null) {
    /**
     * Class names must be fully qualified and match the real screen classes; a renamed screen
     * makes Class.forName fail, and the module then counts as missing.
     */
    LOGIN("MIBEVEL_LOGIN", "br.com.mibevel.base.LoginActivity"),
    CART("MIBEVEL_CART", "br.com.mibevel.base.CartActivity"),
    BRAND_SPOTLIGHT("MIBEVEL_BRAND_SPOTLIGHT", "br.com.mibevel.brandspage.presentation.brandspotlight.BrandSpotlightActivity"),
    BRAND_LIST("MIBEVEL_BRAND_LIST", "br.com.mibevel.brandspage.presentation.brandlist.BrandListActivity"),
    ORDER_LIST("MIBEVEL_ORDER_LIST", "br.com.mibevel.orders.presentation.list.OrderListActivity"),
    PUSH_LIST("MIBEVEL_PUSH_LIST", "br.com.mibevel.push.presentation.list.PushListActivity"),
    MODULES_LIST("MIBEVEL_MODULES_LIST", "br.com.mibevel.base.ModulesListActivity"),
    /**
     * The entries from here on have no screen, so Controller.hasModule returns false and
     * getModuleInterface returns null for each of them.
     */
    HOME("MIBEVEL_HOME"),
    PRODUCT("MIBEVEL_PRODUCT"),
    SEARCH_RESULT("MIBEVEL_SEARCH_RESULT"),
    CATEGORIES("MIBEVEL_CATEGORIES"),
    ORDER("MIBEVEL_ORDER"),
    PROFILE("MIBEVEL_PROFILE"),
    EDIT_CLIENT("MIBEVEL_EDIT_CLIENT"),
    CUSTOMER_CREDIT("MIBEVEL_CUSTOMER_CREDIT"),
    CALL_CENTER("MIBEVEL_CALL_CENTER"),
    CUSTOM_PAGE("MIBEVEL_CUSTOM_PAGE"),
    USER_RATINGS("MIBEVEL_USER_RATINGS"),
    TECHNICAL_ASSISTANCE("MIBEVEL_TECHNICAL_ASSISTANCE"),
    REWARD_PROGRAM("MIBEVEL_REWARD_PROGRAM"),
    FAQ("MIBEVEL_FAQ"),
    INCIDENTS("MIBEVEL_INCIDENTS"),
    INTERNAL_BROWSER("MIBEVEL_INTERNAL_BROWSER"),
    STORE_MAP("MIBEVEL_STORE_MAP"),
    LIVE_STREAM("MIBEVEL_LIVE_STREAM"),
    REMINDERS("MIBEVEL_REMINDERS"),
    DATAMI("MIBEVEL_DATAMI")
}
