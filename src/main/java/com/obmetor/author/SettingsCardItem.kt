/*
 * Lazy-list item that wraps SettingsMenuContent in a SettingsCard and passes its five constructor
 * values straight through.
 */
package com.obmetor.author

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsCardItem(private val state: AuthorUiState, private val showCheckin: MutableState<Boolean>, private val showNotices: MutableState<Boolean>, private val vm: AuthorViewModel, private val context: Context) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A fresh SettingsMenuContent is created and invoked inside the card's content lambda each
        // time that lambda composes.
        SettingsCard { SettingsMenuContent(state, showCheckin, showNotices, vm, context).invoke() }
    }
}
