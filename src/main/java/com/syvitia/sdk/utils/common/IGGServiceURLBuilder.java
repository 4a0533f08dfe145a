package com.syvitia.sdk.utils.common;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;

import java.util.List;

/**
 * Holds the path of a request and the server prefixes (with their timeouts) to try it on; a
 * request URL is a prefix followed by the path. setPickPrefix records the prefix that answered.
 */
public interface IGGServiceURLBuilder {

    String getPath();

    void setPath(String path);

    List<LinkInfo> getPrefixes();

    void setPrefixes(List<LinkInfo> prefixes);

    void setPickPrefix(Context context, LinkInfo select);
}
