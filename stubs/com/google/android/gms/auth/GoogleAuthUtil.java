/*
 * Stand-in for Google Play services' sign-in: issues an ID token for a Google account on the
 * device, signed with the key that the stand-in session server (stubs/forumserver) checks.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    static final String SIGNING_KEY = "google-sign-in-stand-in";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            throw new GoogleAuthException("Unknown account " + account.name);
        }
        // Unlike Play services, which obtains the token from Google, this stub builds it locally:
        // URL-safe Base64 of name and scope, a dot, then its HMAC-SHA256 signature.
        String payload = Base64.encodeToString((account.name + "|" + scope).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] signature = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
            return payload + "." + Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }
}
