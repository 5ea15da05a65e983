/*
 * Loads one app's announcements from the admin API, parsing each element of "__array"; if that
 * field is missing, the result is an empty list.
 */
package com.obmetor.author

import java.net.URLEncoder

private suspend fun AuthorApi.fetchAnnouncements(appId: String): List<AnnouncementItem> =
    request("GET", "/admin/api/announcements?app_id=${URLEncoder.encode(appId, "UTF-8")}")
        .optJSONArray("__array")
        ?.mapObjects(::parseAnnouncement)
        ?: emptyList()
