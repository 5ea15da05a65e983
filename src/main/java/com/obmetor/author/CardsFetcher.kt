/*
 * Fetches cards on the IO dispatcher, reading them from the response's "items" field rather than
 * "__array".
 */
package com.obmetor.author

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

internal suspend fun AuthorApi.fetchCards(appId: String?): List<CardItem> = withContext(Dispatchers.IO) {
    // page_size=100 is sent only alongside an app filter; a null or blank appId sends no query.
    val query = if (appId.isNullOrBlank()) "" else "?app_id=${URLEncoder.encode(appId, "UTF-8")}&page_size=100"
    val arr = request("GET", "/admin/api/cards$query").optJSONArray("items")
    arr?.mapObjects(::parseCard) ?: emptyList()
}
