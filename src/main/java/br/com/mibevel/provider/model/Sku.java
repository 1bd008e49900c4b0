package br.com.mibevel.provider.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Sku {

    @SerializedName("Id")
    private String id;

    @SerializedName("SkuName")
    private String skuName;

    /**
     * Values of this SKU per variation name, e.g. "Cor" -> ["Azul"].
     */
    @SerializedName("Variations")
    private Map<String, List<String>> variations;

    @SerializedName("Sellers")
    private List<Seller> sellers;

    @SerializedName("Images")
    private List<Image> images;

    public String getId() {
        return id;
    }

    public String getSkuName() {
        return skuName;
    }

    public Map<String, List<String>> getVariations() {
        return variations;
    }

    public List<Seller> getSellers() {
        return sellers;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * True when a seller has it in stock.
     */
    public boolean isAvailable() {
        if (sellers != null)
            for (Seller seller : sellers)
                if (seller.Quantity > 0)
                    return true;
        return false;
    }

    public static class Image {
        public String ImageUrl;
        /**
         * URL with #width# and #height# in place of the size.
         */
        public String ImageTag;
    }
}
