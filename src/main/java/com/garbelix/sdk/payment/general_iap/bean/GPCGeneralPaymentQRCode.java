/*
 * Plain mutable holder for a QR code payment result: the related game item plus the path, data and
 * sn strings. Each field has a getter and setter with no checks, so any field may be null until
 * set.
 */
package com.garbelix.sdk.payment.general_iap.bean;

import com.syvitia.sdk.payment.bean.IGGGameItem;

public class GPCGeneralPaymentQRCode {
    private IGGGameItem relatedItem;
    private String path;
    private String data;
    private String sn;

    public String getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    public IGGGameItem getRelatedItem() {
        return relatedItem;
    }

    public String getSn() {
        return sn;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRelatedItem(IGGGameItem relatedItem) {
        this.relatedItem = relatedItem;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
