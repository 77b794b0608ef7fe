/*
 * AccountStore.getStatistics fills these in; the boxed Long keeps a missing count apart from a
 * count of 0.
 */
package com.wellaren.entity.forum;

/** A forum's statistics; a field is null when the forum gives none. */
public final class ForumStatistics
{
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
