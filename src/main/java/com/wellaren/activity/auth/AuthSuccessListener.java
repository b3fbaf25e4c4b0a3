/*
 * Called with the credentials that just worked; ForumSignInActivity stores them and finishes with
 * RESULT_OK.
 */
package com.wellaren.activity.auth;

/** The host of a sign-in screen learns that a user signed in or up with these credentials. */
public interface AuthSuccessListener {
    void onAuthSuccess(String userName, String password);
}
