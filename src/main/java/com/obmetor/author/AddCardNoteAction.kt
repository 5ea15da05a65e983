/*
 * Clears the open action card, then puts the same card into the note state, switching from one
 * dialog to the other.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class AddCardNoteAction(
    private val card: CardItem,
    private val actionCard: MutableState<CardItem?>,
    private val noteCard: MutableState<CardItem?>
) : () -> Unit {
    override fun invoke() { actionCard.value = null; noteCard.value = card }
}
