/*
 * Sign-in options carried in a screen's arguments. fromArguments reads only the four provider
 * flags, each a Boolean or absent, and leaves every other field null so the layout keeps its own.
 * setEmailLogin and setLoginEnabled change the options afterwards.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * What a sign-in screen offers, read from its arguments: each flag under its field's name; a flag
 * that is not given stays null, which counts as off. Texts and the logo stay null for the layout's
 * own.
 */
public final class AuthConfig {
    public Integer logoResource;
    public Boolean loginEnabled;
    public Boolean facebookEnabled;
    public Boolean twitterEnabled;
    public Boolean googleEnabled;
    public Integer minPasswordLength;
    public CharSequence loginButtonText;
    public CharSequence signupButtonText;
    public CharSequence loginHelpText;
    public CharSequence facebookText;
    public CharSequence twitterText;
    public CharSequence googleText;
    public CharSequence createAccountText;
    /**
     * False until setEmailLogin is called; it is never read from the arguments.
     */
    private boolean emailLogin;

    public static AuthConfig fromArguments(Bundle arguments, Context context) {
        AuthConfig config = new AuthConfig();
        // The cast throws ClassCastException if a key holds anything but a Boolean.
        // ForumSignInActivity puts true for login and Google and false for Facebook and Twitter.
        config.loginEnabled = (Boolean) arguments.get("loginEnabled");
        config.facebookEnabled = (Boolean) arguments.get("facebookEnabled");
        config.twitterEnabled = (Boolean) arguments.get("twitterEnabled");
        config.googleEnabled = (Boolean) arguments.get("googleEnabled");
        return config;
    }

    public boolean isEmailLogin() {
        return emailLogin;
    }

    public void setEmailLogin(boolean emailLogin) {
        this.emailLogin = emailLogin;
    }

    /**
     * The value is autoboxed into the Boolean field, so after this call loginEnabled is never
     * null.
     */
    public void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }
}
