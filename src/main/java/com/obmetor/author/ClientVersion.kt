/*
 * Value record of a client version with its url, note and force flag.
 */
package com.obmetor.author

data class ClientVersion(
    val version: String,
    val url: String,
    val note: String,
    val force: Boolean,
)
