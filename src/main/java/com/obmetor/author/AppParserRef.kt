/*
 * Wraps AuthorApi.parseApp so it can be passed as a JSONObject-to-AuthorApp function.
 */
package com.obmetor.author

import org.json.JSONObject

internal class AppParserRef(private val receiver: AuthorApi) : (JSONObject) -> AuthorApp {
    override fun invoke(json: JSONObject): AuthorApp = receiver.parseApp(json)
}
