/*
 * Picks the screen composable for the state's tab index, handing each the same state and view
 * model.
 */
package com.obmetor.author

import androidx.compose.runtime.Composable

class MainScreenTabContent(
    private val state: AuthorUiState,
    private val vm: AuthorViewModel,
) {
    @Composable
    operator fun invoke() {
        when (state.tab) {
            0 -> OverviewScreen(state, vm)
            1 -> AppsScreen(state, vm)
            2 -> CardsScreen(state, vm)
            3 -> DevicesScreen(state, vm)
            4 -> LogsScreen(state, vm)
            // Tab 6 maps to MyScreen; 5 and any other value fall to the settings screen.
            6 -> MyScreen(state, vm)
            else -> SettingsScreen(state, vm)
        }
    }
}
