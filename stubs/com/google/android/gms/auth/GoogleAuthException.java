/*
 * Stand-in for Google Play services auth: the base of the auth errors GoogleAuthUtil throws.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
