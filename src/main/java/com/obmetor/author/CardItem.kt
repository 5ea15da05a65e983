/*
 * Immutable value record for one card entry, bundling its app, key fields, batch, kind, duration,
 * status and device and usage counts.
 */
package com.obmetor.author

/**
 * Nullable fields may be absent; the data class supplies value equality, hashing and copy.
 */
data class CardItem(
    val id: Int,
    val appId: String,
    val appName: String,
    val fullKey: String,
    val activationIp: String,
    val keyMask: String,
    val batchNo: String,
    val kind: String,
    val durationHours: Int,
    val status: String,
    val deviceCount: Int,
    val maxDevices: Int?,
    val bindDevice: Boolean?,
    val usedCount: Int,
    val totalCount: Int,
    val expiresAt: String?,
    val activatedAt: String?,
    val note: String?,
    val paused: Boolean,
    val remainingSeconds: Long?,
)
