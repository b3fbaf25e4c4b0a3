/*
 * Posts a sign-in request's fields to the session server's login endpoint and copies the reply's
 * status and token into a LoginResponse.
 */
package com.wellaren.manager;

import com.wellaren.data.model.LoginRequest;
import com.wellaren.data.model.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** The session server's client: signs in with an outside provider's ID token. */
public final class SessionService {
    private final String url;

    public SessionService(String url) {
        this.url = url;
    }

    public LoginResponse login(LoginRequest request) throws IOException, JSONException {
        // The base url must end with its own separator, because "login" is appended to it
        // directly. The reply text is parsed as one JSON object, so a malformed reply throws
        // JSONException to the caller.
        JSONObject json = new JSONObject(ForumAccountStore.post(url + "login", "requestId", request.requestId.toString(),
                "provider", request.provider, "idToken", request.idToken, "displayName", request.displayName,
                "accountName", request.accountName, "clientId", request.clientId));
        LoginResponse response = new LoginResponse();
        // optString with a null fallback leaves status or token null when the reply lacks that
        // key, instead of throwing.
        response.status = json.optString("status", null);
        response.token = json.optString("token", null);
        return response;
    }
}
