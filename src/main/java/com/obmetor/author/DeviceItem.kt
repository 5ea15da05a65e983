package com.obmetor.author

/** A device bound to a card; id and bindingId name the same binding. */
data class DeviceItem(
    val id: Int,
    val appId: String,
    val deviceId: String,
    val status: String,
    val cardMask: String?,
    val firstSeenAt: String?,
    val lastSeenAt: String?,
    val note: String?,
    val ip: String?,
    val hasCard: Boolean,
    val bindingId: Int,
    val canBan: Boolean,
    val canUnbind: Boolean,
)
