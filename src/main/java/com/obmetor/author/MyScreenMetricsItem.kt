/*
 * Draws a lazy-list row of three metric cards whose values come from the session in AuthorUiState.
 */
package com.obmetor.author

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MyScreenMetricsItem(private val state: AuthorUiState, private val showRedeem: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Cards sit 8dp apart and align to the row's top, so cards of different heights line up at
        // the top.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each weight(1f) gives its card one third of the row, and a null session or field
            // shows 0.
            MetricCard("我的余额", state.session?.balance?.toString() ?: "0", Modifier.weight(1f))
            MetricCard("卡密额度", state.session?.cardQuota?.toString() ?: "0", Modifier.weight(1f))
            // Only this card is clickable. Tapping it sets showRedeem to true.
            MetricCard("签到积分", state.session?.checkinPoints?.toString() ?: "0", Modifier.weight(1f), MyScreenShowRedeem(showRedeem))
        }
    }
}
