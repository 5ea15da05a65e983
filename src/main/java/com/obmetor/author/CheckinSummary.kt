/*
 * Groups a month's check-in days with today's signed flag and reward totals.
 */
package com.obmetor.author

data class CheckinSummary(
    val month: String,
    val today: String,
    val signedToday: Boolean,
    val days: List<CheckinDay>,
    val totalQuota: Int,
    val totalPoints: Int,
)
