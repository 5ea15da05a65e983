/*
 * Deletes an app by id, sending its name in the request body as confirmation.
 */
package com.obmetor.author

import org.json.JSONObject

private suspend fun AuthorApi.removeApp(confirmName: String, id: Int) {
    request("DELETE", "/admin/api/apps/$id", JSONObject().put("confirm_name", confirmName))
}
