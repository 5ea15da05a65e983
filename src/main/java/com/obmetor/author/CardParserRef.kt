/*
 * Adapts AuthorApi.parseCard into a function value taking one JSONObject.
 */
package com.obmetor.author

import org.json.JSONObject

internal class CardParserRef(private val receiver: AuthorApi) : (JSONObject) -> CardItem {
    override fun invoke(json: JSONObject): CardItem = receiver.parseCard(json)
}
