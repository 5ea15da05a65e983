/*
 * Closes the action menu and flips the card's status through the view model.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class ToggleCardBanAction(
    private val vm: AuthorViewModel,
    private val card: CardItem,
    private val actionCard: MutableState<CardItem?>
) : () -> Unit {
    override fun invoke() {
        actionCard.value = null
        // Any status other than "banned", for example "active", becomes "banned".
        vm.setCardStatus(card, if (card.status == "banned") "active" else "banned")
    }
}
