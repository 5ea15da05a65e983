/*
 * Holds one author's account snapshot as an immutable value.
 */
package com.obmetor.author

/**
 * Only id, username, displayName, csrf and appCount must be given; appLimit otherwise defaults to
 * 3.
 */
data class AuthorSession(
    val id: Int,
    val username: String,
    val displayName: String,
    val email: String = "",
    val balance: Int = 0,
    val cardQuota: Int = 0,
    val checkinPoints: Int = 0,
    val membershipExpiresAt: String? = null,
    val unreadNotices: Int = 0,
    val hasAvatar: Boolean = false,
    val csrf: String,
    val appCount: Int,
    val appLimit: Int = 3
)
