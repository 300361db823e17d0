/*
 * Per-module state that ForumManager fills: loadConfig sets forumConfig, and loadUser sets or
 * clears user. Every check returns false while the part it reads is null. A session that hasn't
 * loaded yet therefore shows as signed out, with guest features off.
 */
package com.wellaren.entity.forum;

/**
 * The state of one forum module: its configuration once loaded, and the signed-in user.
 */
public final class ForumSession {
    public final long moduleId;
    public ForumConfig forumConfig;
    public ForumUser user;

    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Signed in means a user was loaded; this is separate from ForumManager.isLoggedIn, which only
     * looks for a session cookie.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return forumConfig != null && "1".equals(forumConfig.guestSearchAllowed);
    }

    public boolean isRestricted() {
        return forumConfig != null && "1".equals(forumConfig.restricted);
    }

    public boolean isMessageEnabled() {
        return user != null && user.messageEnabled;
    }

    public boolean isConversationEnabled() {
        return user != null && user.conversationEnabled;
    }

    /** Server settings; each flag is "1" when on. */
    public static final class ForumConfig {
        public String signUpAllowed;
        public String guestPeopleAllowed;
        public String guestSearchAllowed;
        public String restricted;
    }

    public static final class ForumUser {
        public long userId;
        public String userName;
        public String avatarUrl;
        public boolean messageEnabled;
        public boolean conversationEnabled;
    }
}
