package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class RedeemPointsAction(private val vm: AuthorViewModel, private val showRedeem: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        // Calls redeemPoints before clearing the flag that MyScreenShowRedeem sets.
        vm.redeemPoints()
        showRedeem.value = false
    }
}
