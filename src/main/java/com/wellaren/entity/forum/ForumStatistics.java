/*
 * The six board counts that ForumManager.getStatistics reads from a successful answer.
 */
package com.wellaren.entity.forum;

/**
 * Board figures as the server gives them. A figure the server leaves out stays null.
 */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
