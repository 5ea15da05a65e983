package com.obmetor.author

import androidx.compose.runtime.MutableState

class MyScreenHideRedeem(private val showRedeem: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Only hides the points redeem dialog; other dialog state is left alone.
        showRedeem.value = false
    }
}
