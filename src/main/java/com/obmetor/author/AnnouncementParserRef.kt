/*
 * Adapts AuthorApi.parseAnnouncement into a plain function value taking one JSONObject.
 */
package com.obmetor.author

import org.json.JSONObject

internal class AnnouncementParserRef(private val receiver: AuthorApi) : (JSONObject) -> AnnouncementItem {
    override fun invoke(json: JSONObject): AnnouncementItem = receiver.parseAnnouncement(json)
}
