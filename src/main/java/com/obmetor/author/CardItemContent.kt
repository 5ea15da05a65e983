/*
 * Renders one card-table row by index and supplies its click handlers. It resolves the app name,
 * then gives CardTableRow the selection flags and remembered handlers. Those handlers write to the
 * shared selection, batch-panel and action-card states.
 */
package com.obmetor.author

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun CardRowActionCardAction(
    card: CardItem,
    actionCard: MutableState<CardItem?>,
) = remember(card) {
    {
        actionCard.value = card
    }
}

@Composable
internal fun CardRowBatchAction(
    card: CardItem,
    selectedCardIds: MutableState<Set<Int>>,
    showBatchAction: MutableState<Boolean>,
) = remember(card) {
    {
        // Adding an id that is already in the set leaves the selection unchanged, but the batch
        // panel opens either way.
        selectedCardIds.value = selectedCardIds.value + card.id
        showBatchAction.value = true
    }
}

@Composable
internal fun CardRowToggleSelectAction(
    card: CardItem,
    selectedCardIds: MutableState<Set<Int>>,
) = remember(card) {
    {
        // Toggles membership on a copy and assigns that copy, so the state receives a new set
        // instead of changing its current one.
        selectedCardIds.value = selectedCardIds.value.toMutableSet().also {
            if (card.id in it) it.remove(card.id) else it.add(card.id)
        }
    }
}

internal class CardItemContent(
    private val items: List<CardItem>,
    private val state: AuthorUiState,
    private val tableScroll: ScrollState,
    private val selectedCardIds: MutableState<Set<Int>>,
    private val showBatchAction: MutableState<Boolean>,
    private val actionCard: MutableState<CardItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val card = items[index]
        // Prefer the app's current name, then the card's stored name, then the app id
        val appName = state.apps.firstOrNull { it.appId == card.appId }?.name
            ?: card.appName.ifBlank { card.appId }
        CardTableRow(
            card,
            appName,
            tableScroll,
            card.id in selectedCardIds.value,
            selectedCardIds.value.isNotEmpty(),
            CardRowToggleSelectAction(card, selectedCardIds),
            CardRowBatchAction(card, selectedCardIds, showBatchAction),
            CardRowActionCardAction(card, actionCard),
        )
    }
}
