/*
 * Holds one app's settings and counters as an immutable record: identity, device and card counts,
 * billing and device modes, optional key material, and unbind, login, heartbeat and update flags.
 * A derived active flag is read from status.
 */
package com.obmetor.author

/**
 * Only the first ten parameters lack defaults, so callers must pass them. Every later field falls
 * back to its default, such as heartbeatInterval 300 or unbindCooldownHours 24.
 */
data class AuthorApp(
    val id: Int,
    val appId: String,
    val name: String,
    val version: String,
    val status: String,
    val maxDevices: Int,
    val cardCount: Int,
    val deviceCount: Int,
    val billingMode: String,
    val deviceMode: String,
    val wrapEnabled: Boolean = false,
    val wrapKeyId: String? = null,
    val wrapKey: String? = null,
    val secret: String? = null,
    val publicKeyId: String? = null,
    val publicKey: String? = null,
    val selfUnbind: Boolean = true,
    val unbindRequireSameIp: Boolean = false,
    val unbindReleaseSlot: Boolean = true,
    val webUnbind: Boolean = false,
    val loginRequireSameIp: Boolean = false,
    val ipBindLevel: String = "city",
    val bindDevice: Boolean = true,
    val unbindCooldownHours: Int = 24,
    val heartbeatInterval: Int = 300,
    val heartbeatEnabled: Boolean = true,
    val pauseOnCardBan: Boolean = true,
    val pauseOnAppDisabled: Boolean = true,
    val forceUpdate: Boolean = false,
    val updateVersion: String = "",
    val updateUrl: String = "",
    val updateNote: String = ""
) {
    /**
     * Recomputed on each read and true only when status equals "active" exactly, so "Active" gives
     * false. Being outside the constructor, it takes no part in equals, copy or toString.
     */
    val active: Boolean get() = status == "active"
}
