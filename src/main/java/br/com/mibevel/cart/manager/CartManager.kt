package br.com.mibevel.cart.manager

/**
 * The app's cart repository.
 */
object CartManager : CartRepository()
