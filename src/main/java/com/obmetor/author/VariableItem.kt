package com.obmetor.author

/** A cloud variable of an app. */
data class VariableItem(
    val id: Int,
    val key: String,
    val value: String,
    val note: String,
    val updatedAt: String?,
)
