/*
 * Checkbox handler that copies the checked state into the shared force-update flag.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class UpdateSettingsForceChanged(private val force: MutableState<Boolean>) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        force.value = checked
    }
}
