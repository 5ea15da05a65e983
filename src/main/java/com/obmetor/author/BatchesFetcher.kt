/*
 * Fetches batches on the IO dispatcher and parses each element of "__array", with an optional
 * filter for one app.
 */
package com.obmetor.author

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

internal suspend fun AuthorApi.fetchBatches(appId: String?): List<BatchItem> = withContext(Dispatchers.IO) {
    // A null or blank appId sends the request with no query string at all.
    val query = if (appId.isNullOrBlank()) "" else "?app_id=${URLEncoder.encode(appId, "UTF-8")}"
    request("GET", "/admin/api/batches$query").optJSONArray("__array")?.mapObjects(::parseBatch) ?: emptyList()
}
