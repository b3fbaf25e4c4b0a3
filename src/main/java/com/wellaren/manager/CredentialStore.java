/*
 * Stores a user name and password per forum module in the private "forum_credentials" preferences.
 * Keys include the module id, so modules never share credentials. ForumSignInActivity writes them
 * after a successful sign-in.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.model.ForumAccount;

/** Keeps each forum module's user name and password in SharedPreferences. */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccount account) {
        // Module 12 reads "userName_12"; returns null when nothing was stored.
        return preferences.getString("userName_" + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.moduleId, null);
    }

    public void setUserName(ForumAccount account, String userName) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putString("userName_" + account.moduleId, userName).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString("password_" + account.moduleId, password).apply();
    }
}
