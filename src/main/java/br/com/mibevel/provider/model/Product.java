package br.com.mibevel.provider.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Product {

    /**
     * The product's variation kinds (colour, size, ...); sorted by their order before use.
     */
    @SerializedName("OrderedVarations")
    public List<OrderVariation> OrderedVarations;

    /**
     * Image URL of each colour value, for the colour picker.
     */
    @SerializedName("ImageColorsPerVariation")
    public Map<String, String> ImageColorsPerVariation;

    @SerializedName("RealId")
    private String realId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Skus")
    private List<Sku> skus;

    public String getRealId() {
        return realId;
    }

    public String getName() {
        return name;
    }

    public List<Sku> getSkus() {
        return skus;
    }
}
