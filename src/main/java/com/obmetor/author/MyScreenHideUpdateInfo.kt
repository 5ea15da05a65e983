package com.obmetor.author

import androidx.compose.runtime.MutableState

class MyScreenHideUpdateInfo(private val showUpdateInfo: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Only hides the update info; other dialog state is left alone.
        showUpdateInfo.value = false
    }
}
