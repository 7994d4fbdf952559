package com.dalrolio.chatservice.chatui.mamager.model;

/**
 * A red packet the game sells (from its pay data): its pay id, its price in dollars and as the
 * store shows it, the gold the packet holds and the gold the price is worth.
 */
public class RedPackagePayItem {
    private String id;
    private float dollar;
    private String price;
    private int packetGold;
    private int goldDollar;

    public String getId() {
        return id;
    }

    public float getDollar() {
        return dollar;
    }

    public String getPrice() {
        return price;
    }

    public int getPacketGold() {
        return packetGold;
    }

    public int getGoldDollar() {
        return goldDollar;
    }
}
