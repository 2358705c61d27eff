package com.welrerio.wifi.WebService.Models;

/** A product the cloud sells (an IFTTT plan) with its price, e.g. "USD" "9.99". */
public class SOPayProductInfo {
    public String productId;
    public String unit;
    public String unitPrice;

    public String getProductId() {
        return productId;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitPrice() {
        return unitPrice;
    }
}
