/*
 * Hosts implement it to show progress while a sign-in request runs; ForumSignInActivity toggles
 * R.id.activity_progress.
 */
package com.wellaren.activity.auth;

/** The host of a sign-in screen shows that a request runs. */
public interface AuthLoadingListener {
    void onLoadingStart();

    void onLoadingFinish();
}
