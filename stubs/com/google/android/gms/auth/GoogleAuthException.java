/* Stand-in for Google Play services' sign-in (not served by any registry): a failed token request. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
