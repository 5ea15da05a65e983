/*
 * Wraps AuthorApi.parseDevice so it can be passed as a plain function over one JSONObject.
 */
package com.obmetor.author

import org.json.JSONObject

internal class DeviceParserRef(private val receiver: AuthorApi) : (JSONObject) -> DeviceItem {
    override fun invoke(json: JSONObject): DeviceItem = receiver.parseDevice(json)
}
