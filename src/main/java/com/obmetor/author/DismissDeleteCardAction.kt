/*
 * Cancels the delete prompt by clearing its card; the view model is not called.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class DismissDeleteCardAction(
    private val deleteCard: MutableState<CardItem?>
) : () -> Unit {
    override fun invoke() { deleteCard.value = null }
}
