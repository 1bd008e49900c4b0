package br.com.mibevel.provider.model;

public class Seller {
    /**
     * Units in stock.
     */
    public int Quantity;
    public float Price;
    public float ListPrice;
    public SpecialPrice SpecialPrice;
    public Installment BestInstallment;

    /**
     * A price for one way of paying (e.g. bank slip), with the text that tells it.
     */
    public static class SpecialPrice {
        private Float price;
        private String descriptionAddProductModal;

        public Float getPrice() {
            return price;
        }

        public String getDescriptionAddProductModal() {
            return descriptionAddProductModal;
        }
    }
}
