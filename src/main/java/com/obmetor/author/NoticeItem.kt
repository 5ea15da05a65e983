package com.obmetor.author

/** A notice with its read state. */
data class NoticeItem(
    val id: Int,
    val title: String,
    val content: String,
    val kind: String,
    val read: Boolean,
    val createdAt: String
)
