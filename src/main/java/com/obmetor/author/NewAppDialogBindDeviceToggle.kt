/*
 * Writes the bind-device checkbox value into shared dialog state on each change.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class NewAppDialogBindDeviceToggle(
    private val bindDevice: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) { bindDevice.value = checked }
}
