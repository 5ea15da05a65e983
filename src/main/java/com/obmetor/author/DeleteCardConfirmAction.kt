/*
 * Closes the delete confirmation by clearing its state, then asks the view model to delete the
 * card.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class DeleteCardConfirmAction(
    private val vm: AuthorViewModel,
    private val card: CardItem,
    private val deleteCard: MutableState<CardItem?>
) : () -> Unit {
    override fun invoke() { deleteCard.value = null; vm.deleteCard(card) }
}
