/*
 * Requests one month's check-in summary and assembles it, turning absent fields into empty
 * strings, false, zero or an empty day list.
 */
package com.obmetor.author

internal suspend fun AuthorApi.fetchCheckin(month: String): CheckinSummary {
    // A blank month sends the request with no query string.
    val query = if (month.isBlank()) "" else "?month=$month"
    val o = request("GET", "/author/api/checkin$query")
    return CheckinSummary(
        o.optString("month"),
        o.optString("today"),
        o.optBoolean("signed_today", false),
        o.optJSONArray("days")?.mapObjects(CheckinDayParser) ?: emptyList(),
        o.optInt("total_quota", 0),
        o.optInt("total_points", 0)
    )
}
