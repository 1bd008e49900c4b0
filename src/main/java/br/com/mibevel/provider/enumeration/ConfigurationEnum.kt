package br.com.mibevel.provider.enumeration

/**
 * Keys of the store configuration (res/raw/store_config.json); each key is the enum's name.
 */
enum class ConfigurationEnum {
    externalRegisterLogin,
    SalesChannelConfig,
    SalesChannelType,
    shouldHideBestInstallmentsInCheckout,
    hasTwoCards,
    overrideMyOrdersTitle,
    orderListTabs,
    noImageProducts,
    hideProductPriceInOrders,
    buyButtonText,
    hasFavorite,
    canShowSingleVariation
}
