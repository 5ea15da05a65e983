/*
 * Builds a NoticeItem from JSON; a missing kind becomes "info" and a missing read flag becomes
 * false.
 */
package com.obmetor.author

import org.json.JSONObject

internal object NoticeParser : (JSONObject) -> NoticeItem {
    override fun invoke(o: JSONObject) = NoticeItem(o.optInt("id"), o.optString("title"), o.optString("content"), o.optString("kind", "info"), o.optBoolean("read", false), o.optString("created_at"))
}
