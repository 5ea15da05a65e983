/*
 * Closes the card action menu by setting the action card to null.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class DismissActionCardAction(
    private val actionCard: MutableState<CardItem?>
) : () -> Unit {
    override fun invoke() { actionCard.value = null }
}
