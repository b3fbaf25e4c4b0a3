/*
 * Holds a forum member's profile as plain public fields. Flags, counts and dates are boxed types,
 * so a missing value stays null instead of reading as false or zero.
 */
package com.wellaren.model.forum;

import com.wellaren.data.ProfileInfoRow;

import java.util.Date;
import java.util.List;

/** A forum member's profile; what the forum leaves out stays null. */
public final class UserProfile {
    public String userName;
    public String avatarUrl;
    public Boolean isOnline;
    public Date lastActivity;
    public Date registerDate;
    public Long postCount;
    public Long followingCount;
    public Long followerCount;
    public List<ProfileInfoRow> customFields;
}
