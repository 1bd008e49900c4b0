package br.com.mibevel.product.helper;

import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.provider.model.Sku;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a product's variation tree: level k holds the values of the k-th ordered variation,
 * and a path from the root names one SKU. Each node keeps the SKU (and its position in the
 * product's list) that created it, and whether it can be chosen.
 */
public class ProductVariationTree {

    private final String value;
    private final OrderVariation type;
    private final List<ProductVariationTree> childs = new ArrayList<>();
    private ProductVariationTree parent;
    private Sku sku;
    private int skuPosition;
    private boolean enabled;

    public ProductVariationTree(String value, OrderVariation type) {
        this.value = value;
        this.type = type;
    }

    /**
     * An empty root.
     */
    public static ProductVariationTree create() {
        return new ProductVariationTree("root", new OrderVariation());
    }

    /**
     * The child holding value, or null.
     */
    public ProductVariationTree getNode(String value) {
        if (value == null) return null;
        for (ProductVariationTree child : childs)
            if (value.equals(child.value)) return child;
        return null;
    }

    public ProductVariationTree getNode(int index) {
        return childs.get(index);
    }

    public void addNode(ProductVariationTree node) {
        childs.add(node);
    }

    public int getChildsSize() {
        return childs.size();
    }

    public String getValue() {
        return value;
    }

    public OrderVariation getType() {
        return type;
    }

    public void setParent(ProductVariationTree parent) {
        this.parent = parent;
    }

    public Sku getSku() {
        return sku;
    }

    public void setSku(Sku sku) {
        this.sku = sku;
    }

    public int getSkuPosition() {
        return skuPosition;
    }

    public void setSkuPosition(int skuPosition) {
        this.skuPosition = skuPosition;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
