package com.obmetor.author

import androidx.compose.runtime.MutableState

// Keeps only digits, at most six of them.
internal fun bindCodeChangeAction(bindCodeDraftState: MutableState<String>): (String) -> Unit = {
    bindCodeDraftState.value = it.filter { c -> c.isDigit() }.take(6)
}
