package com.welrerio.wifi.WebService.Models;

import java.util.Date;

/** One purchase of the account: the product, what was paid and when. */
public class SOPayRecord {
    public String productId;
    public String unit;
    public String unitPrice;
    public Date payTime;
}
