/*
 * Part of the stand-in for the publisher SDK (store, ads, remote config, analytics, push), whose
 * servers are not here. See ChargeHelper.
 */
package com.adflow;

public class ChargeResult {
    private final String productId;
    private final String orderSn;

    public ChargeResult(String productId, String orderSn) {
        this.productId = productId;
        this.orderSn = orderSn;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderSn() {
        return orderSn;
    }
}
