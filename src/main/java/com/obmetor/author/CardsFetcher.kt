package com.obmetor.author

import java.net.URLEncoder

internal suspend fun AuthorApi.fetchCards(appId: String?): List<CardItem> {
    // page_size=100 is sent only with an app_id filter, never without one.
    val query = if (appId.isNullOrBlank()) "" else "?app_id=${URLEncoder.encode(appId, "UTF-8")}&page_size=100"
    val arr = request("GET", "/admin/api/cards$query").optJSONArray("items")
    return arr?.mapObjects(::parseCard) ?: emptyList()
}
