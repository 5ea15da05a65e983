/*
 * Lets AuthorApi.parseBatch be passed wherever a JSONObject-to-BatchItem function is expected.
 */
package com.obmetor.author

import org.json.JSONObject

internal class BatchParserRef(private val receiver: AuthorApi) : (JSONObject) -> BatchItem {
    override fun invoke(json: JSONObject): BatchItem = receiver.parseBatch(json)
}
