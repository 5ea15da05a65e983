/*
 * Extension functions on AuthorApi that call its request method for announcement, card, app,
 * profile, avatar and variable endpoints. Each one switches to Dispatchers.IO and sends an HTTP
 * verb, a path and any JSON body built from its arguments. It then parses the reply with
 * parseAnnouncement, parseApp or parseVariable, reads one string field from it, or discards it.
 */
package com.obmetor.author

import android.util.Base64
import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Creates a new announcement when id is null, otherwise updates the existing one.
suspend fun AuthorApi.saveAnnouncement(
    id: Int?,
    appId: String,
    title: String,
    content: String,
    level: String,
    active: Boolean
): AnnouncementItem = withContext(Dispatchers.IO) {
    val data = if (id == null) {
        request(
            "POST",
            "/admin/api/announcements",
            JSONObject()
                .put("app_id", appId)
                .put("title", title)
                .put("content", content)
                .put("level", level)
        )
    } else {
        // Updates send active as 1 or 0 and omit app_id, while creation omits active, so the
        // active argument has no effect when id is null.
        request(
            "PATCH",
            "/admin/api/announcements/$id",
            JSONObject()
                .put("title", title)
                .put("content", content)
                .put("level", level)
                .put("active", if (active) 1 else 0)
        )
    }
    parseAnnouncement(data)
}

suspend fun AuthorApi.setCardNote(cardId: Int, note: String) = withContext(Dispatchers.IO) {
    request("PATCH", "/admin/api/cards/$cardId", JSONObject().put("note", note))
    Unit
}

suspend fun AuthorApi.setCardStatus(cardId: Int, status: String) = withContext(Dispatchers.IO) {
    request("POST", "/admin/api/cards/$cardId/status", JSONObject().put("status", status))
    Unit
}

suspend fun AuthorApi.setSecret(id: Int, secret: String): String = withContext(Dispatchers.IO) {
    val data = request("POST", "/admin/api/apps/$id/secret", JSONObject().put("secret", secret))
    // Yields an empty string if the response has no secret field.
    data.optString("secret")
}

suspend fun AuthorApi.updateApp(id: Int, fields: Map<String, Any?>): AuthorApp = withContext(Dispatchers.IO) {
    val payload = JSONObject()
    // Under org.json, putting a null value removes the key, so null entries in fields are left out
    // of the payload.
    fields.forEach { (k, v) -> payload.put(k, v) }
    parseApp(request("PATCH", "/admin/api/apps/$id", payload))
}

suspend fun AuthorApi.updateDisplayName(displayName: String): String = withContext(Dispatchers.IO) {
    val data = request("PATCH", "/admin/api/profile", JSONObject().put("display_name", displayName))
    // Falls back to the requested name when the response omits display_name.
    data.optString("display_name", displayName)
}

// Rejects empty files and files larger than 1.5 MiB.
suspend fun AuthorApi.uploadAvatar(file: File): Boolean = withContext(Dispatchers.IO) {
    val bytes = file.readBytes()
    if (bytes.isEmpty() || bytes.size > 1_572_864) return@withContext false
    // NO_WRAP keeps the Base64 text on one line; mime is always sent as image/png.
    val data = Base64.encodeToString(bytes, Base64.NO_WRAP)
    request("POST", "/author/api/avatar", JSONObject().put("mime", "image/png").put("data", data))
    true
}

suspend fun AuthorApi.variables(appId: String): List<VariableItem> = withContext(Dispatchers.IO) {
    // Encoding keeps & or spaces in appId from breaking the query string, so "a b" becomes "a+b".
    val encodedAppId = URLEncoder.encode(appId, "UTF-8")
    val data = request("GET", "/admin/api/variables?app_id=$encodedAppId")
    // A missing or non-array __array gives an empty list.
    data.optJSONArray("__array")?.let { it.mapObjects(this@variables::parseVariable) }.orEmpty()
}
