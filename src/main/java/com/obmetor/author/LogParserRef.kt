/*
 * Adapts AuthorApi.parseLog into a function value taking one JSONObject.
 */
package com.obmetor.author

import org.json.JSONObject

internal class LogParserRef(private val receiver: AuthorApi) : (JSONObject) -> LogItem {
    override fun invoke(json: JSONObject): LogItem = receiver.parseLog(json)
}
