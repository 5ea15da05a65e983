/*
 * Immutable value holding one announcement's fields, compared and copied by value.
 */
package com.obmetor.author

data class AnnouncementItem(
    val id: Int,
    val title: String,
    val content: String,
    val level: String,
    val active: Boolean
)
