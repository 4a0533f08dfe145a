/*
 * Stand-in for the ad and billing service's client library (com.lanrevan.pay), which is not in this
 * tree: only generateTid(), the terminal id an installation keeps (see Installation.id).
 */
package com.lanrevan.pay;

import java.util.UUID;

public class ClientHelper {

    /**
     * A new terminal id: 32 hex characters, different on every call.
     */
    public static String generateTid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
