package com.obmetor.author

/** A log entry. */
data class LogItem(
    val id: Int,
    val appId: String,
    val action: String,
    val ok: Boolean,
    val code: String,
    val message: String?,
    val deviceId: String?,
    val cardMask: String?,
    val cardStatus: String?,
    val ip: String?,
    val createdAt: String
)
