package br.com.mibevel.brandspage.throwables

/**
 * The shop spotlights no brand.
 */
class NoSpotlightedBrandThrowable(message: String) : Throwable(message)
