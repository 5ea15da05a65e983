package com.obmetor.author

import android.content.Context

/** The app's settings: server address, login cookie and csrf token, avatar file. */
class ConfigStore(context: Context) {
    private val prefs = context.getSharedPreferences("author_config", Context.MODE_PRIVATE)

    var baseUrl: String
        get() = prefs.getString("base_url", null) ?: AuthorUiState().baseUrl
        set(value) = prefs.edit().putString("base_url", value).apply()

    var cookie: String
        get() = prefs.getString("cookie", "").orEmpty()
        set(value) = prefs.edit().putString("cookie", value).apply()

    var csrf: String
        get() = prefs.getString("csrf", "").orEmpty()
        set(value) = prefs.edit().putString("csrf", value).apply()

    var avatarPath: String
        get() = prefs.getString("avatar_path", "").orEmpty()
        set(value) = prefs.edit().putString("avatar_path", value).apply()

    fun clearSession() = prefs.edit().remove("cookie").remove("csrf").apply()
}
