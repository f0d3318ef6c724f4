/*
 * Mutable holder for a shop item's id, texts and three price values.
 */
package com.syrovel.enny.model;

public class ShopItemData {
    public String id;
    public String name;
    public String description;
    public double price;
    public double prepaidPrice;
    public double offprice;
}
