/*
 * Stand-in for Google Play services' Plus API: the signed-in person and account name, made from
 * the Google account that GoogleApiClient connected with.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final String API = "plus";
    public static final String SCOPE_PLUS_PROFILE = "profile";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";
    public static final PeopleApi PeopleApi = new PeopleApi();
    public static final AccountApi AccountApi = new AccountApi();

    private Plus() {
    }

    public static final class PeopleApi {
        /**
         * Loads no people and returns an empty Result, while the Plus API returns the visible
         * people.
         */
        public PendingResult<Result> loadVisible(GoogleApiClient client, String pageToken) {
            return new PendingResult<Result>(new Result() {
            });
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? new Person(client.getAccount().name) : null;
        }
    }

    public static final class AccountApi {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccount().name;
        }
    }
}
