package com.obmetor.author

import androidx.compose.runtime.MutableState

// Display names are cut to six characters.
internal fun nameDraftChangeAction(nameDraftState: MutableState<String>): (String) -> Unit = {
    nameDraftState.value = it.take(6)
}
