/* Stand-in for Google Play services' Plus person: the profile of a device's Google account. */
package com.google.android.gms.plus.model.people;

public class Person {
    private final String accountName;

    public Person(String accountName) {
        this.accountName = accountName;
    }

    public String getDisplayName() {
        // Gives the account name before its @, not the profile name that Plus returns.
        return accountName.split("@")[0];
    }

    public String getImage() {
        return null;
    }

    public String getUrl() {
        return "mailto:" + accountName;
    }
}
