/*
 * One configured module: the fixed id and address from the settings, plus the session, user and
 * forum config that ForumAccountStore fills in. The is-methods read that config.
 */
package com.wellaren.data.model;

/**
 * One forum module: its address, the forum's config and the signed-in user.
 */
public final class ForumAccount {
    public final long moduleId;
    public final String forumUrl;
    /**
     * Set by a successful sign-in or sign-up; isSignedIn checks only this field.
     */
    public User user;
    public Config config;
    /**
     * Sent with every forum call; while it is null, the session pair is left out of the request.
     */
    public String sessionId;

    public ForumAccount(long moduleId, String forumUrl) {
        this.moduleId = moduleId;
        this.forumUrl = forumUrl;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        // False until ForumAccountStore.loadConfig has run, and for any value other than exactly
        // "1".
        return config != null && "1".equals(config.guestSearch);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messages);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversations);
    }

    /**
     * Also false without a config, so the people list counts as enabled until the config says
     * otherwise.
     */
    public boolean isPeopleListDisabled() {
        return config != null && "1".equals(config.disablePeopleList);
    }

    public static final class User {
        public String userName;
        public String userId;
        public String avatarUrl;
    }

    /** The forum's settings, each "1" for on. */
    public static final class Config {
        public String allowSignUp;
        public String allowGuestPeople;
        public String guestSearch;
        public String messages;
        public String conversations;
        public String disablePeopleList;
    }
}
