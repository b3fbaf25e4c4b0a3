/*
 * Holds public fields only, all null until a caller fills them; nothing here builds or sends the
 * request.
 */
package com.wellaren.data.model;

import java.util.UUID;

/** A sign-in with an outside provider's ID token, sent to the session service. */
public final class LoginRequest {
    public UUID requestId;
    public String provider;
    public String idToken;
    public String displayName;
    public String accountName;
    public String clientId;
}
