/*
 * Holds public fields only, null until a response is read into them.
 */
package com.wellaren.data.model;

/** The session service's answer: its status ("SUCCESS" or a failure) and the new auth token. */
public final class LoginResponse {
    public String status;
    public String token;
}
