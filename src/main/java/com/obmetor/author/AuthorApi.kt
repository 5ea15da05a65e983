/*
 * Wraps the author portal's JSON-over-HTTP endpoints as suspend functions. Each one switches to
 * Dispatchers.IO and calls the blocking request helper, which builds the URL from the persisted
 * base URL, attaches the session cookie and CSRF token, and unwraps the server's ok/data/error
 * envelope. The parse functions turn the returned objects into model classes and fill in defaults
 * for absent fields. Session state lives in the ConfigStore: captureCookie replaces the cookie
 * from Set-Cookie headers, parseSession stores each new CSRF token, and any 401 response clears
 * both. Calls made while the cookie is empty go out without a Cookie header.
 */
package com.obmetor.author

import java.io.File
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no connection state of its own: all three properties read and write through the store, so
 * instances sharing one store share the same session.
 */
class AuthorApi(private val store: ConfigStore) {

    // Server base URL, persisted in the config store.
    var baseUrl: String
        get() = store.baseUrl
        set(value) { store.baseUrl = value }

    /**
     * Once captureCookie has run, holds only the "aegis_author_sid=..." pair; other Set-Cookie
     * values are never stored.
     */
    private var cookie: String
        get() = store.cookie
        set(value) { store.cookie = value }

    /**
     * Set only from a non-blank csrf_token in a session response, and cleared on logout or any
     * 401; request sends it only on non-GET calls that ask for it.
     */
    private var csrf: String
        get() = store.csrf
        set(value) { store.csrf = value }

    // --- Auth ---
    suspend fun sendBindEmailCode(email: String) = withContext(Dispatchers.IO) {
        // Goes out with the session cookie and the CSRF token, because request defaults to
        // authenticated = true and withCsrf = true.
        request("POST", "/author/api/email/send-bind", JSONObject().put("email", email))
        Unit
    }

    suspend fun bindEmail(email: String, code: String) = withContext(Dispatchers.IO) {
        request("POST", "/author/api/email/bind", JSONObject().put("email", email).put("email_code", code))
        Unit
    }

    suspend fun sendEmailCode(email: String, purpose: String, username: String = "") = withContext(Dispatchers.IO) {
        // Sends neither the cookie nor the CSRF token, so it can be called before login; username
        // is sent as an empty string unless one is given.
        request("POST", "/author/api/email/send", JSONObject().put("email", email).put("username", username).put("purpose", purpose), authenticated = false, withCsrf = false)
        Unit
    }

    suspend fun login(username: String, password: String, emailCode: String): AuthorSession =
        withContext(Dispatchers.IO) {
            val data = request(
                "POST", "/author/api/login",
                JSONObject().put("username", username).put("password", password).put("email_code", emailCode),
                authenticated = false, withCsrf = false
            )
            // parseSession also stores the returned csrf_token, so later calls take their CSRF
            // header from this response, while the cookie comes from captureCookie inside request.
            parseSession(data)
        }

    suspend fun register(
        username: String,
        displayName: String,
        email: String,
        emailCode: String,
        password: String,
        confirmPassword: String,
    ): AuthorSession =
        withContext(Dispatchers.IO) {
            val data = request(
                "POST", "/author/api/register",
                JSONObject()
                    .put("username", username)
                    .put("display_name", displayName)
                    .put("email", email)
                    .put("email_code", emailCode)
                    .put("password", password)
                    .put("confirm_password", confirmPassword),
                authenticated = false, withCsrf = false
            )
            // As with login, a successful registration yields a session and sets the stored CSRF
            // token through parseSession.
            parseSession(data)
        }

    suspend fun me(): AuthorSession = withContext(Dispatchers.IO) {
        // Refreshes the session and replaces the stored CSRF token when the response carries one.
        parseSession(request("GET", "/author/api/me"))
    }

    suspend fun logout(): JSONObject = withContext(Dispatchers.IO) {
        try {
            request("POST", "/author/api/logout", withCsrf = false)
        } finally {
            // Clears the local session in finally, so it ends even when the server call throws,
            // including on a network failure; the exception still propagates to the caller.
            cookie = ""; csrf = ""
        }
    }

    suspend fun changePassword(currentPassword: String, newPassword: String, emailCode: String) =
        withContext(Dispatchers.IO) {
            // The current password goes out under old_password, together with the email code, as
            // an authenticated call with CSRF.
            request(
                "POST", "/author/api/password",
                JSONObject().put("old_password", currentPassword).put("password", newPassword).put("email_code", emailCode)
            )
            Unit
        }

    suspend fun updateDisplayName(displayName: String): String = withContext(Dispatchers.IO) {
        val data = request("PUT", "/author/api/profile", JSONObject().put("display_name", displayName))
        // Falls back to the submitted name when the response has none, then trims. For example, a
        // blank response with "  Ann " gives "Ann", while a blank submitted name and a blank
        // response throw BAD_RESPONSE.
        data.optString("display_name").ifBlank { displayName }.trim().ifBlank {
            throw AuthorApiException("响应缺少显示名称", "BAD_RESPONSE")
        }
    }

    suspend fun uploadAvatar(file: File): Boolean = withContext(Dispatchers.IO) {
        // The current millisecond time makes the boundary differ between calls.
        val boundary = "----ObmeTorAvatar${System.currentTimeMillis()}"
        // The portal query is written inline because this method does not go through request,
        // which normally adds it.
        val url = URL(baseUrl.trimEnd('/') + "/author/api/avatar?portal=author")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15000
            readTimeout = 25000
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            setRequestProperty("x-aegis-portal", "author")
            // Unlike request, the CSRF header is sent whenever a token is stored; there is no
            // withCsrf flag here.
            if (cookie.isNotBlank()) setRequestProperty("Cookie", cookie)
            if (csrf.isNotBlank()) setRequestProperty("x-csrf-token", csrf)
            doOutput = true
        }
        // I/O and JSON parse errors are not converted to AuthorApiException here, unlike in
        // request, and reach the caller as they are.
        try {
            // Builds a single multipart part by hand: opening boundary, part headers, the raw file
            // bytes, then a closing boundary ending in "--". The filename and type are always
            // avatar.jpg and image/jpeg, whatever the file holds.
            conn.outputStream.use { out ->
                out.write("--$boundary\r\n".toByteArray())
                out.write("Content-Disposition: form-data; name=\"avatar\"; filename=\"avatar.jpg\"\r\n".toByteArray())
                out.write("Content-Type: image/jpeg\r\n\r\n".toByteArray())
                file.inputStream().use { it.copyTo(out) }
                out.write("\r\n--$boundary--\r\n".toByteArray())
            }
            // Reading responseCode completes the upload written above and waits for the reply.
            val code = conn.responseCode
            // errorStream can be null, in which case raw is empty and the status-code-only error
            // below is used.
            val raw = (if (code in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() }.orEmpty()
            captureCookie(conn)
            // Mirrors request: any 401 drops the stored session before throwing.
            if (code == 401) {
                cookie = ""; csrf = ""; throw AuthorUnauthorizedException()
            }
            val json = if (raw.isBlank()) JSONObject() else JSONObject(raw)
            // Success needs both a 2xx status and "ok": true in the body, so an empty 2xx body is
            // treated as a failure.
            if (code !in 200..299 || !json.optBoolean("ok")) {
                val e = json.optJSONObject("error")
                throw AuthorApiException(e?.optString("message")?.takeIf { it.isNotBlank() } ?: "请求失败（$code）", e?.optString("code") ?: "HTTP_$code", code)
            }
            true
        } finally {
            conn.disconnect()
        }
    }

    suspend fun downloadAvatar(file: File): Boolean = withContext(Dispatchers.IO) {
        val url = URL(baseUrl.trimEnd('/') + "/author/api/avatar?portal=author")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15000
            readTimeout = 25000
            setRequestProperty("x-aegis-portal", "author")
            if (cookie.isNotBlank()) setRequestProperty("Cookie", cookie)
        }
        try {
            // Any status other than exactly 200 returns false and leaves the file untouched. This
            // method has no 401 handling and captures no cookie.
            if (conn.responseCode != 200) return@withContext false
            // Overwrites the target file with the response bytes.
            conn.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            true
        } finally {
            conn.disconnect()
        }
    }

    suspend fun clientVersion(): ClientVersion = withContext(Dispatchers.IO) {
        // Missing fields fall back to version "1.0.0", an empty url and note, and force false.
        val data = request("GET", "/author/api/client-version")
        ClientVersion(
            version = data.optString("version", "1.0.0"),
            url = data.optString("url"),
            note = data.optString("note"),
            force = data.optBoolean("force", false)
        )
    }

    // --- Check-in / points ---
    suspend fun checkin(month: String = ""): CheckinSummary = withContext(Dispatchers.IO) { fetchCheckin(month) }

    /**
     * The POST response is ignored; the returned summary comes from a separate checkin() call with
     * the default empty month.
     */
    suspend fun signIn(): CheckinSummary = withContext(Dispatchers.IO) {
        request("POST", "/author/api/checkin", JSONObject())
        checkin()
    }

    suspend fun redeemPoints(): AuthorSession = withContext(Dispatchers.IO) {
        // Returns a fresh session from me() instead of the redeem response, which also picks up
        // any new CSRF token.
        request("POST", "/author/api/points/redeem", JSONObject())
        me()
    }

    suspend fun notices(): List<NoticeItem> = withContext(Dispatchers.IO) {
        val data = request("GET", "/author/api/notices")
        // The notice endpoint returns a bare array, which request wraps under "__array"; a missing
        // array gives an empty list.
        data.optJSONArray("__array").mapObjects {
            NoticeItem(
                id = it.optInt("id"),
                title = it.optString("title", ""),
                content = it.optString("content", ""),
                kind = it.optString("kind", "info"),
                read = it.optBoolean("read", false),
                createdAt = it.optString("created_at", "")
            )
        }
    }

    suspend fun readNotices(id: Int = 0) = withContext(Dispatchers.IO) {
        // The id is sent as given, including the default 0.
        request("POST", "/author/api/notices/read", JSONObject().put("id", id))
        Unit
    }

    // --- Console ---
    suspend fun stats(): AuthorStats = withContext(Dispatchers.IO) {
        // recent entries are parsed with parseLog, and a missing recent array gives an empty list.
        val data = request("GET", "/admin/api/stats")
        AuthorStats(
            apps = data.optInt("apps"),
            cards = data.optInt("cards"),
            devices = data.optInt("devices"),
            todayTotal = data.optInt("today_total"),
            todayOk = data.optInt("today_ok"),
            successRate = data.optDouble("success_rate", 0.0),
            recent = data.optJSONArray("recent").mapObjects { parseLog(it) }
        )
    }

    suspend fun apps(): List<AuthorApp> = withContext(Dispatchers.IO) {
        val data = request("GET", "/admin/api/apps")
        // As with notices, the app list arrives as a bare array and is unwrapped from "__array".
        data.optJSONArray("__array").mapObjects { parseApp(it) }
    }

    suspend fun app(id: Int): AuthorApp = withContext(Dispatchers.IO) {
        parseApp(request("GET", "/admin/api/apps/$id"))
    }

    suspend fun updateApp(id: Int, fields: Map<String, Any>): AuthorApp = withContext(Dispatchers.IO) {
        val body = JSONObject()
        // Values are put unchanged, so their JSON types are whatever the caller passes in.
        fields.forEach { (k, v) -> body.put(k, v) }
        parseApp(request("PATCH", "/admin/api/apps/$id", body))
    }

    suspend fun deleteApp(id: Int, confirmName: String) = withContext(Dispatchers.IO) {
        // The DELETE carries a body with confirm_name next to the id in the path.
        request("DELETE", "/admin/api/apps/$id", JSONObject().put("confirm_name", confirmName))
        Unit
    }

    suspend fun variables(appId: String): List<VariableItem> = withContext(Dispatchers.IO) {
        // The app id is URL-encoded because it is placed in the query string.
        val data = request("GET", "/admin/api/variables?page_size=100&app_id=${URLEncoder.encode(appId, "UTF-8")}")
        // asArray throws BAD_RESPONSE when "items" is missing, whereas devices and logs return an
        // empty list in that case.
        asArray(data).mapObjects { parseVariable(it) }
    }

    suspend fun saveVariable(appId: String, key: String, value: String, note: String) = withContext(Dispatchers.IO) {
        request(
            "PUT", "/admin/api/variables",
            JSONObject().put("app_id", appId).put("key", key).put("value", value).put("note", note)
        )
        Unit
    }

    suspend fun deleteVariable(id: Int) = withContext(Dispatchers.IO) {
        request("DELETE", "/admin/api/variables/$id")
        Unit
    }

    suspend fun rotateSecret(id: Int): String = withContext(Dispatchers.IO) {
        // Returns an empty string when the response has no secret.
        request("POST", "/admin/api/apps/$id/rotate-secret").optString("secret")
    }

    suspend fun setSecret(id: Int, secret: String): String = withContext(Dispatchers.IO) {
        val data = request("POST", "/admin/api/apps/$id/secret", JSONObject().put("secret", secret))
        // If the response omits secret, the submitted value is used exactly as passed, untrimmed.
        val saved = data.optString("secret", secret)
        // The comparison is against the trimmed input. Submitting " abc" passes and returns "abc"
        // when the server echoes "abc", but fails when the field is missing, because saved then
        // keeps the leading space.
        if (saved != secret.trim()) {
            throw AuthorApiException("服务器返回的新密钥与提交不一致", "BAD_RESPONSE")
        }
        saved
    }

    suspend fun rotateTransportKey(id: Int) = withContext(Dispatchers.IO) {
        request("POST", "/admin/api/apps/$id/rotate-transport-key")
        Unit
    }

    suspend fun setWrapKey(id: Int, enabled: Boolean): JSONObject = withContext(Dispatchers.IO) {
        // Returns the raw data object without parsing it.
        request("POST", "/admin/api/apps/$id/wrap-key", JSONObject().put("enabled", enabled))
    }

    suspend fun rotateWrapKey(id: Int): JSONObject = withContext(Dispatchers.IO) {
        request("POST", "/admin/api/apps/$id/rotate-wrap-key")
    }

    suspend fun announcements(appId: String): List<AnnouncementItem> = withContext(Dispatchers.IO) {
        val data = request("GET", "/admin/api/announcements?page_size=100&app_id=${URLEncoder.encode(appId, "UTF-8")}")
        asArray(data).mapObjects { parseAnnouncement(it) }
    }

    suspend fun saveAnnouncement(id: Int?, appId: String, title: String, content: String, level: String, active: Boolean): AnnouncementItem = withContext(Dispatchers.IO) {
        // active is sent as 1 or 0, not as a JSON boolean.
        val body = JSONObject().put("title", title).put("content", content).put("level", level).put("active", if (active) 1 else 0)
        // A null id creates the announcement and is the only case that sends app_id. An existing
        // id is updated by PATCH with the other fields only.
        val data = if (id == null) {
            request("POST", "/admin/api/announcements", body.put("app_id", appId))
        } else {
            request("PATCH", "/admin/api/announcements/$id", body)
        }
        parseAnnouncement(data)
    }

    suspend fun deleteAnnouncement(id: Int) = withContext(Dispatchers.IO) {
        request("DELETE", "/admin/api/announcements/$id")
        Unit
    }

    suspend fun createApp(name: String, maxDevices: Int, bindDevice: Boolean): AuthorApp =
        withContext(Dispatchers.IO) {
            // bind_device is sent as 1 or 0 here, while setCardBindDevice sends a JSON boolean.
            val data = request(
                "POST", "/admin/api/apps",
                JSONObject().put("name", name).put("max_devices", maxDevices).put("bind_device", if (bindDevice) 1 else 0)
            )
            parseApp(data)
        }

    suspend fun cards(appId: String): List<CardItem> = withContext(Dispatchers.IO) {
        val data = request("GET", "/admin/api/cards?page_size=100&app_id=${URLEncoder.encode(appId, "UTF-8")}")
        asArray(data).mapObjects { parseCard(it) }
    }

    suspend fun generateCards(
        appId: String, kind: String, durationDays: Int, totalCount: Int,
        quantity: Int, maxDevices: Int?, note: String, cardLength: Int,
        cardPrefix: String, cardCharset: String, customCard: String, cardLevel: Int
    ): List<String> = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("app_id", appId)
            .put("kind", kind)
            .put("quantity", quantity)
            .put("note", note)
            .put("card_length", cardLength)
            .put("card_prefix", cardPrefix)
            .put("card_charset", cardCharset)
        // custom_card is added only when it is non-blank.
        if (customCard.isNotBlank()) body.put("custom_card", customCard)
        body.put("card_level", cardLevel)
        // Only "duration" sends duration_days and only "count" sends total_count; any other kind
        // sends neither.
        when (kind) {
            "duration" -> body.put("duration_days", durationDays)
            "count" -> body.put("total_count", totalCount)
        }
        // A null maxDevices leaves the field out of the request.
        if (maxDevices != null) body.put("max_devices", maxDevices)
        val data = request("POST", "/admin/api/cards/generate", body)
        // Collects the key of each returned card, skipping non-object entries and blank or missing
        // keys. A response with no "cards" array gives an empty list.
        data.optJSONArray("cards")?.let { arr ->
            (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.optString("key")?.takeIf { k -> k.isNotBlank() } }
        } ?: emptyList()
    }

    suspend fun setCardStatus(cardId: Int, status: String) = withContext(Dispatchers.IO) {
        request("PATCH", "/admin/api/cards/$cardId", JSONObject().put("status", status))
        Unit
    }

    suspend fun setCardNote(cardId: Int, note: String) = withContext(Dispatchers.IO) {
        request("PUT", "/admin/api/cards/$cardId/note", JSONObject().put("note", note))
        Unit
    }

    suspend fun resetCardDevices(cardId: Int) = withContext(Dispatchers.IO) {
        request("POST", "/admin/api/cards/$cardId/reset-devices", JSONObject())
        Unit
    }

    suspend fun deleteCard(cardId: Int) = withContext(Dispatchers.IO) {
        request("DELETE", "/admin/api/cards/$cardId")
        Unit
    }

    suspend fun deleteCards(cardIds: List<Int>) = withContext(Dispatchers.IO) {
        // The ids go out as a JSON array, for example [3, 7].
        request("POST", "/admin/api/cards/batch-delete", JSONObject().put("ids", JSONArray(cardIds)))
        Unit
    }

    suspend fun setCardBindDevice(cardId: Int, enabled: Boolean) = withContext(Dispatchers.IO) {
        val body = request("PATCH", "/admin/api/cards/$cardId", JSONObject().put("bind_device", enabled))
        // The server must echo the stored value back.
        if (!body.has("bind_device")) throw IllegalStateException("")
        // Both checks throw IllegalStateException with an empty message, not AuthorApiException,
        // so they will not match handlers that catch only API errors.
        if (body.optBoolean("bind_device") != enabled) throw IllegalStateException("")
        Unit
    }

    suspend fun batchCardAction(cardIds: List<Int>, action: String) = withContext(Dispatchers.IO) {
        // The action string is passed through unchanged, next to the ids array.
        request("POST", "/admin/api/cards/batch-action", JSONObject().put("ids", JSONArray(cardIds)).put("action", action))
        Unit
    }

    suspend fun batches(appId: String): List<BatchItem> = withContext(Dispatchers.IO) {
        val data = request("GET", "/admin/api/batches?page_size=100&app_id=${URLEncoder.encode(appId, "UTF-8")}")
        asArray(data).mapObjects { parseBatch(it) }
    }

    suspend fun deleteBatch(appId: String, batchNo: String) = withContext(Dispatchers.IO) {
        // batchNo is URL-encoded into the path and sent again, unencoded, as confirm_batch in the
        // body along with app_id.
        request("DELETE", "/admin/api/batches/${URLEncoder.encode(batchNo, "UTF-8")}", JSONObject().put("app_id", appId).put("confirm_batch", batchNo))
        Unit
    }

    suspend fun devices(): List<DeviceItem> = withContext(Dispatchers.IO) {
        val data = request("GET", "/admin/api/devices?page_size=100")
        // Reads "items" without asArray, so a missing list gives an empty result instead of an
        // error.
        data.optJSONArray("items").mapObjects { parseDevice(it) }
    }

    suspend fun unbindDevice(deviceId: Int) = withContext(Dispatchers.IO) {
        request("POST", "/admin/api/devices/$deviceId/unbind", JSONObject())
        Unit
    }

    suspend fun banDevice(deviceId: Int) = withContext(Dispatchers.IO) {
        request("POST", "/admin/api/devices/$deviceId/ban", JSONObject())
        Unit
    }

    suspend fun unbanDevice(deviceId: Int) = withContext(Dispatchers.IO) {
        request("POST", "/admin/api/devices/$deviceId/unban", JSONObject())
        Unit
    }

    suspend fun setDeviceNote(deviceId: Int, note: String) = withContext(Dispatchers.IO) {
        request("PATCH", "/admin/api/devices/$deviceId", JSONObject().put("note", note))
        Unit
    }

    suspend fun resetBindingCount(bindingId: Int) = withContext(Dispatchers.IO) {
        // Takes the binding id, which parseDevice reads from binding_id and otherwise falls back
        // to the device row id.
        request("POST", "/admin/api/devices/$bindingId/reset-count", JSONObject())
        Unit
    }

    suspend fun deleteDevice(deviceId: Int) = withContext(Dispatchers.IO) {
        request("DELETE", "/admin/api/devices/$deviceId")
        Unit
    }

    suspend fun clearLogs() = withContext(Dispatchers.IO) {
        // Sends days = 0 in the clear request.
        request("POST", "/admin/api/logs/clear", JSONObject().put("days", 0))
        Unit
    }

    suspend fun logs(appId: String? = null, result: String? = null): List<LogItem> = withContext(Dispatchers.IO) {
        // page_size is always sent, and app_id and result are added only when non-blank. For
        // example, appId "A 1" with no result gives "page_size=100&app_id=A+1".
        val params = mutableListOf("page_size=100")
        if (!appId.isNullOrBlank()) params += "app_id=" + URLEncoder.encode(appId, "UTF-8")
        if (!result.isNullOrBlank()) params += "result=" + URLEncoder.encode(result, "UTF-8")
        val data = request("GET", "/admin/api/logs?" + params.joinToString("&"))
        // As in devices, a missing items array yields an empty list.
        data.optJSONArray("items").mapObjects { parseLog(it) }
    }

    // --- HTTP helper ---
    internal fun request(
        method: String,
        path: String,
        body: JSONObject? = null,
        authenticated: Boolean = true,
        withCsrf: Boolean = true,
    ): JSONObject {
        // Appends portal=author with the right separator: "/author/api/me" becomes
        // "/author/api/me?portal=author", while "/admin/api/logs?page_size=100" gets
        // "&portal=author". trimEnd avoids a double slash when baseUrl ends in "/".
        val separator = if (path.contains('?')) '&' else '?'
        val url = URL(baseUrl.trimEnd('/') + path + separator + "portal=author")
        // Declared outside the try so that finally can disconnect even when a later step throws.
        var connection: HttpURLConnection? = null
        try {
            val conn = (url.openConnection() as HttpURLConnection).apply {
                // The JDK's HttpURLConnection (the Robolectric host) rejects PATCH: it goes as POST with an override header.
                try { requestMethod = method } catch (e: ProtocolException) { requestMethod = "POST"; setRequestProperty("X-HTTP-Method-Override", method) }
                connectTimeout = 15000
                readTimeout = 25000
                useCaches = false
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "ObmeTor-Author-Android/1.0")
                setRequestProperty("x-aegis-portal", "author")
                // Content-Type is declared on every non-GET call, even when there is no body.
                if (method != "GET") setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // Unauthenticated calls never send the cookie, and admin paths get the header
                // rewritten by cookieHeaderFor.
                if (authenticated && cookie.isNotBlank()) setRequestProperty("Cookie", cookieHeaderFor(path))
                if (method != "GET" && withCsrf && authenticated && csrf.isNotBlank()) setRequestProperty("x-csrf-token", csrf)
            }
            connection = conn
            // The body must be written before responseCode is read, because the output stream can
            // no longer be opened once the response has been fetched.
            if (body != null) {
                conn.doOutput = true
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            // errorStream may be null, which leaves raw empty.
            val raw = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            // Cookies are captured from every response, including errors, and this happens before
            // the 401 check.
            captureCookie(conn)
            // A 401 clears both the cookie and the CSRF token, so later calls go out without
            // credentials until a new session is obtained.
            if (code == 401) {
                cookie = ""; csrf = ""
                throw AuthorUnauthorizedException()
            }
            val json = if (raw.isBlank()) JSONObject() else JSONObject(raw)
            // An empty body parses to an empty object, so even a 2xx response without "ok": true
            // fails. When the error has no message, the message falls back to the bare status
            // code.
            if (code !in 200..299 || !json.optBoolean("ok")) {
                val err = json.optJSONObject("error")
                throw AuthorApiException(
                    message = err?.optString("message")?.takeIf { it.isNotBlank() } ?: "$code",
                    code = err?.optString("code") ?: "HTTP_$code",
                    httpStatus = code
                )
            }
            // Array data is wrapped under "__array" so every caller receives a JSONObject; scalar
            // or missing data becomes an empty object.
            val data = json.opt("data")
            return when (data) {
                is JSONArray -> JSONObject().put("__array", data)
                is JSONObject -> data
                else -> JSONObject()
            }
        } catch (ex: AuthorUnauthorizedException) {
            // Re-thrown as is so that the generic handler below does not rewrap it.
            throw ex
        } catch (ex: AuthorApiException) {
            throw ex
        } catch (ex: Exception) {
            // Everything else, such as a connection failure or a malformed JSON body even on a 2xx
            // response, becomes a NETWORK error with status 0.
            throw AuthorApiException(ex.message ?: "无法连接服务器，请检查地址和网络", "NETWORK", 0)
        } finally {
            connection?.disconnect()
        }
    }

    private fun cookieHeaderFor(path: String): String {
        // Non-admin paths receive the stored cookie unchanged.
        if (!path.startsWith("/admin/api")) return cookie
        // Admin endpoints also receive the author session value under the name "aegis_sid".
        val sid = cookie.substringAfter("aegis_author_sid=", "").substringBefore(';').trim()
        if (sid.isBlank()) return cookie
        return "aegis_sid=$sid; $cookie"
    }

    private fun captureCookie(conn: HttpURLConnection) {
        // The Set-Cookie header name is matched case-insensitively, and a response without one
        // returns early.
        val setCookies = conn.headerFields?.entries
            ?.firstOrNull { it.key.equals("Set-Cookie", true) }?.value ?: return
        for (entry in setCookies) {
            val first = entry.substringBefore(';').trim()
            // Only the first aegis_author_sid pair is kept, with attributes after ';' dropped.
            // Responses without such a pair leave the stored cookie as it was.
            if (first.startsWith("aegis_author_sid=")) {
                cookie = first
                return
            }
        }
    }

    internal fun parseSession(data: JSONObject): AuthorSession {
        // A response without an admin object fails with BAD_RESPONSE before any state is changed.
        val admin = data.optJSONObject("admin")
            ?: throw AuthorApiException("响应缺少用户信息", "BAD_RESPONSE")
        val newCsrf = data.optString("csrf_token", "")
        // A blank or missing token keeps the previous one.
        if (newCsrf.isNotBlank()) csrf = newCsrf
        return AuthorSession(
            id = admin.optInt("id"),
            username = admin.optString("username"),
            displayName = textOrEmpty(admin, "display_name").ifBlank { admin.optString("username") },
            email = textOrEmpty(admin, "email"),
            balance = admin.optInt("balance", 0),
            cardQuota = admin.optInt("card_quota", 0),
            checkinPoints = admin.optInt("checkin_points", 0),
            membershipExpiresAt = textOrEmpty(admin, "membership_expires_at").takeIf { it.isNotBlank() },
            unreadNotices = data.optInt("unread_notices", 0),
            hasAvatar = admin.optBoolean("has_avatar", false),
            csrf = csrf,
            appCount = data.optInt("app_count", 0),
            appLimit = data.optInt("app_limit", 3)
        )
    }

    /**
     * isNull is true for both missing keys and JSON null, so a null becomes "" rather than its
     * text form.
     */
    private fun textOrEmpty(obj: JSONObject, key: String): String =
        if (obj.isNull(key)) "" else obj.optString(key, "")

    /**
     * Absent fields get fixed defaults, and optional strings become null when blank.
     */
    internal fun parseApp(obj: JSONObject) = AuthorApp(
        id = obj.optInt("id"),
        appId = obj.optString("app_id"),
        name = obj.optString("name"),
        version = obj.optString("version", "1.0.0"),
        status = obj.optString("status", "active"),
        maxDevices = obj.optInt("max_devices", 1),
        cardCount = obj.optInt("card_count", 0),
        deviceCount = obj.optInt("device_count", 0),
        billingMode = obj.optString("billing_mode", "free"),
        deviceMode = obj.optString("device_mode", "any"),
        wrapEnabled = obj.optBoolean("wrap_enabled", false),
        wrapKeyId = obj.optString("wrap_key_id", "").takeIf { it.isNotBlank() },
        wrapKey = obj.optString("wrap_key", "").takeIf { it.isNotBlank() },
        secret = obj.optString("secret", "").takeIf { it.isNotBlank() },
        publicKeyId = obj.optString("transport_key_id", "").takeIf { it.isNotBlank() },
        publicKey = obj.optJSONObject("transport")?.optString("public_key")?.takeIf { it.isNotBlank() },
        selfUnbind = obj.optBoolean("self_unbind", true),
        unbindRequireSameIp = obj.optBoolean("unbind_require_same_ip", false),
        unbindReleaseSlot = obj.optBoolean("unbind_release_slot", true),
        webUnbind = obj.optBoolean("web_unbind", false),
        loginRequireSameIp = obj.optBoolean("login_require_same_ip", false),
        ipBindLevel = obj.optString("ip_bind_level", "city"),
        bindDevice = obj.optBoolean("bind_device", true),
        unbindCooldownHours = obj.optInt("unbind_cooldown_hours", 24),
        heartbeatInterval = obj.optInt("heartbeat_interval", 300),
        heartbeatEnabled = obj.optBoolean("heartbeat_enabled", true),
        pauseOnCardBan = obj.optBoolean("pause_on_card_ban", true),
        pauseOnAppDisabled = obj.optBoolean("pause_on_app_disabled", true),
        forceUpdate = obj.optBoolean("force_update", false),
        updateVersion = textOrEmpty(obj, "update_version"),
        updateUrl = textOrEmpty(obj, "update_url"),
        updateNote = textOrEmpty(obj, "update_note")
    )

    internal fun parseBatch(obj: JSONObject) = BatchItem(
        batchNo = obj.optString("batch_no", ""),
        total = obj.optInt("total", 0),
        createdAt = obj.optString("created_at", "").takeIf { it.isNotBlank() }
    )

    internal fun parseVariable(obj: JSONObject) = VariableItem(
        id = obj.optInt("id"),
        key = obj.optString("key", ""),
        value = obj.optString("value", ""),
        note = textOrEmpty(obj, "note"),
        updatedAt = obj.optString("updated_at", "").takeIf { it.isNotBlank() }
    )

    internal fun parseAnnouncement(obj: JSONObject) = AnnouncementItem(
        id = obj.optInt("id"),
        title = obj.optString("title", ""),
        content = obj.optString("content", ""),
        level = obj.optString("level", "info"),
        active = if (obj.optInt("active", 1) == 1) true else obj.optBoolean("active", false)
    )

    internal fun parseCard(obj: JSONObject) = CardItem(
        id = obj.optInt("id"),
        appId = obj.optString("app_id"),
        appName = obj.optString("app_name", ""),
        fullKey = obj.optString("key", obj.optString("key_mask", "")),
        activationIp = obj.optString("activation_ip", ""),
        keyMask = obj.optString("key_mask"),
        batchNo = obj.optString("batch_no"),
        kind = obj.optString("kind", "duration"),
        durationHours = obj.optInt("duration_hours", 0),
        status = obj.optString("status", "active"),
        deviceCount = obj.optInt("device_count", 0),
        maxDevices = if (obj.isNull("max_devices")) null else obj.optInt("max_devices"),
        bindDevice = if (obj.isNull("bind_device")) null else obj.optBoolean("bind_device"),
        usedCount = obj.optInt("used_count", 0),
        totalCount = obj.optInt("total_count", 0),
        expiresAt = obj.optString("expires_at", "").takeIf { it.isNotBlank() },
        activatedAt = obj.optString("activated_at", "").takeIf { it.isNotBlank() },
        note = obj.optString("note", "").takeIf { it.isNotBlank() },
        paused = obj.optBoolean("paused", false),
        remainingSeconds = if (obj.isNull("remaining_seconds")) null else obj.optLong("remaining_seconds")
    )

    internal fun parseDevice(obj: JSONObject) = DeviceItem(
        id = obj.optInt("id"),
        appId = obj.optString("app_id"),
        deviceId = obj.optString("device_id"),
        status = obj.optString("status", "active"),
        cardMask = obj.optString("key_mask", "").takeIf { it.isNotBlank() },
        firstSeenAt = obj.optString("first_seen_at", "").takeIf { it.isNotBlank() },
        lastSeenAt = obj.optString("last_seen_at", "").takeIf { it.isNotBlank() },
        note = obj.optString("note", "").takeIf { it.isNotBlank() },
        ip = obj.optString("ip", "").takeIf { it.isNotBlank() },
        hasCard = obj.optBoolean("has_card", false),
        bindingId = obj.optInt("binding_id", obj.optInt("id")),
        canBan = obj.optBoolean("can_ban", true),
        canUnbind = obj.optBoolean("can_unbind", false)
    )

    internal fun parseLog(obj: JSONObject) = LogItem(
        id = obj.optInt("id"),
        appId = obj.optString("app_id"),
        action = obj.optString("action"),
        ok = obj.optInt("ok", 0) == 1,
        code = obj.optString("code", ""),
        message = obj.optString("message", "").takeIf { it.isNotBlank() },
        deviceId = obj.optString("device_id", "").takeIf { it.isNotBlank() },
        cardMask = obj.optString("key_mask", "").takeIf { it.isNotBlank() },
        cardStatus = obj.optString("card_status", "").takeIf { it.isNotBlank() },
        ip = obj.optString("ip", "").takeIf { it.isNotBlank() },
        createdAt = obj.optString("created_at", "")
    )

    /** Reads the `items` list of a payload, failing when it is missing. */
    private fun asArray(obj: JSONObject): JSONArray = obj.optJSONArray("items")
        ?: throw AuthorApiException("响应不是列表", "BAD_RESPONSE")

    internal inline fun <T> JSONArray?.mapObjects(transform: (JSONObject) -> T): List<T> {
        // A null array yields an empty list.
        if (this == null) return emptyList()
        val result = mutableListOf<T>()
        for (i in 0 until length()) {
            // Elements that are not objects are skipped, so the result can be shorter than the
            // array.
            val obj = optJSONObject(i) ?: continue
            result.add(transform(obj))
        }
        return result
    }
}
