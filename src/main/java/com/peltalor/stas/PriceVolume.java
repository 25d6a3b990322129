package com.peltalor.stas;

public class PriceVolume {
    private String price;
    private int volume;

    /**
     * Rejects a null price and any volume of zero or below, so a built instance always has volume
     * of at least 1.
     */
    public PriceVolume(String price, int volume) {
        if (price == null || volume <= 0) {
            throw new IllegalArgumentException("Not valid price, volume");
        }
        this.price = price;
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "" + volume + "@" + price;
    }
}
