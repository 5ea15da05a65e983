/*
 * Closes the action menu first, then asks the view model to reset the card's devices.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class ResetCardDevicesAction(
    private val vm: AuthorViewModel,
    private val card: CardItem,
    private val actionCard: MutableState<CardItem?>
) : () -> Unit {
    override fun invoke() { actionCard.value = null; vm.resetCardDevices(card) }
}
