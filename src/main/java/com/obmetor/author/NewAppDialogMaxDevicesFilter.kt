/*
 * Stores typed text with every non-digit removed, so "1a2 3" becomes "123".
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class NewAppDialogMaxDevicesFilter(
    private val maxDevices: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) { maxDevices.value = input.filter { it.isDigit() } }
}
