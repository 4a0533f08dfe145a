package com.syvitia.sdk.utils.modules.matcher;

import java.util.List;

/**
 * Gives several candidate URLs, most preferred first.
 */
public interface IURLsMatcher {

    List<String> URLs();
}
