/*
 * Signals an unauthorized author request; the message defaults to a fixed prompt to log in again.
 */
package com.obmetor.author

class AuthorUnauthorizedException(message: String = "登录已过期，请重新登录") : Exception(message)
