/*
 * Exception with a message, an error code (default "ERROR") and an HTTP status (default 0).
 */
package com.obmetor.author

class AuthorApiException(
    override val message: String,
    val code: String = "ERROR",
    val httpStatus: Int = 0
) : Exception(message)
