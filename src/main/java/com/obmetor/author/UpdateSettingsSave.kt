/*
 * Sends this app's edited update settings to the view model as one map of four fields, keyed by
 * the app's id.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class UpdateSettingsSave(private val vm: AuthorViewModel, private val app: AuthorApp, private val force: MutableState<Boolean>, private val version: MutableState<String>, private val url: MutableState<String>, private val note: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        // The flag is sent as 1 or 0 and each text field is trimmed, so a version typed as " 2.1 "
        // is saved as "2.1".
        vm.saveAppSettings(app.id, mapOf("force_update" to if (force.value) 1 else 0, "update_version" to version.value.trim(), "update_url" to url.value.trim(), "update_note" to note.value.trim()))
    }
}
