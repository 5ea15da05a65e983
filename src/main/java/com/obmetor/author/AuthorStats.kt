/*
 * Bundles an author's totals, today's counts and success rate with recent log entries.
 */
package com.obmetor.author

data class AuthorStats(
    val apps: Int,
    val cards: Int,
    val devices: Int,
    val todayTotal: Int,
    val todayOk: Int,
    val successRate: Double,
    val recent: List<LogItem>
)
