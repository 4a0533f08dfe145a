/*
 * Builds API URLs for a fixed storage region: the scheme comes from IGGURLHelper.getHttpHead(), a
 * region-specific host is appended, and then the API path.
 */
package com.syvitia.sdk;

public class IGGStorage {
    private IGGSDKConstant.IGGIDC node;

    public IGGStorage(IGGSDKConstant.IGGIDC node) {
        this.node = node;
    }

    public IGGSDKConstant.IGGIDC getNode() {
        return node;
    }

    public String getAPIURL(String api) {
        String cgiurl = "";
        switch (node) {
            case SND:
                cgiurl = IGGURLHelper.getHttpHead() + "snd-storage.vendor.example/";
                break;
            case TW:
                // TW alone depends on the SDK family: FP selects a different host from every other
                // family.
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    cgiurl = IGGURLHelper.getHttpHead() + "tw-storage.partner.example/";
                } else {
                    cgiurl = IGGURLHelper.getHttpHead() + "tw-storage.vendor.example/";
                }
                break;
            case SG:
                cgiurl = IGGURLHelper.getHttpHead() + "sg-storage.vendor.example/";
                break;
            case EU:
                cgiurl = IGGURLHelper.getHttpHead() + "eu-storage.vendor.example/";
                break;
            default:
                break;
        }
        // Each base ends with a slash, so api should not begin with one; a node not matched by the
        // switch leaves the base empty, so api is returned alone.
        return cgiurl + api;
    }
}
