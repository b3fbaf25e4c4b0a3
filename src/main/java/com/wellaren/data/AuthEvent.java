/*
 * An immutable value that ForumSignInActivity posts for request 0, for example with resultCode
 * RESULT_OK (-1) or RESULT_CANCELED (0).
 */
package com.wellaren.data;

/** Posted to EventBus when a sign-in resolution screen returns: status 0 and its result code. */
public final class AuthEvent {
    public final int status;
    public final int resultCode;

    public AuthEvent(int status, int resultCode) {
        this.status = status;
        this.resultCode = resultCode;
    }
}
