/*
 * Holds a forum's fixed id and address, plus the config and user that arrive later from the
 * server. The flag methods read the config and return false until it has been loaded.
 */
package com.wellaren.entity.forum;

/**
 * A forum that the app talks to: its id, the forum server's address, and the config and the
 * signed-in user that the forum server gives.
 */
public final class ForumModule
{
    public final long id;
    public final String url;
    /**
     * These are volatile because AccountStore sets them from background tasks while screens read
     * them on the main thread.
     */
    public volatile Config config;
    public volatile User user;

    public ForumModule(long id, String url)
    {
        this.id = id;
        this.url = url;
    }

    public boolean isSignedIn()
    {
        return user != null;
    }

    public boolean isGuestSearchEnabled()
    {
        // Only the exact string "1" counts as yes; "0", "true" or a missing value (null) all give
        // false.
        return config != null && "1".equals(config.guestSearch);
    }

    public boolean supportsMessages()
    {
        return config != null && "1".equals(config.messages);
    }

    public boolean supportsConversations()
    {
        return config != null && "1".equals(config.conversations);
    }

    public boolean isRestricted()
    {
        return config != null && "1".equals(config.restricted);
    }

    /** The forum's config; "1" means yes. */
    public static final class Config
    {
        public String allowSignUp;
        public String showPeople;
        public String guestSearch;
        public String messages;
        public String conversations;
        public String restricted;
    }

    public static final class User
    {
        public String userId;
        public String userName;
        public String avatarUrl;
    }
}
