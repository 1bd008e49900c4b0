package br.com.mibevel.provider.model;

import com.google.gson.annotations.SerializedName;

/**
 * A variation kind of a product. type: 0 default, 1 size, 2 colour; position orders the kinds.
 */
public class OrderVariation implements Comparable<OrderVariation> {

    @SerializedName("Name")
    private String name;

    @SerializedName("Type")
    private int type;

    @SerializedName("Position")
    private int position;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public int compareTo(OrderVariation other) {
        return Integer.compare(position, other.position);
    }
}
