package com.dalrolio.chatservice.chatui.mamager.model;

/** A red packet the game sells (from its pay data): its pay id and its price in dollars. */
public class RedPackagePayItem {
    private String id;
    private float dollar;

    public String getId() {
        return id;
    }

    public float getDollar() {
        return dollar;
    }
}
