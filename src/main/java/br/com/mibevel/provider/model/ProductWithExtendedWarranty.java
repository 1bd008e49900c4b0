package br.com.mibevel.provider.model;

/**
 * A product as an order or a cart lists it, with the extended warranty bought with it.
 */
public class ProductWithExtendedWarranty extends Product {
}
