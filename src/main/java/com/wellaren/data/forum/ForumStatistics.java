/*
 * Filled by ForumAccountStore.getStatistics, which reads each count as a long when its key exists
 * and leaves it null otherwise.
 */
package com.wellaren.data.forum;

/** The counts a forum returns; a count it leaves out stays null. */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
