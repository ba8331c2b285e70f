/*
 * Part of the stand-in for the publisher SDK (store, ads, remote config, analytics, push), whose
 * servers are not here. See ChargeHelper.
 */
package com.adflow;

public class ProductInfo {
    private final String productId;
    private final String money;

    public ProductInfo(String productId, String money) {
        this.productId = productId;
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public String getMoney() {
        return money;
    }
}
