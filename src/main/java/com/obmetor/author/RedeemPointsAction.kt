package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class RedeemPointsAction(private val vm: AuthorViewModel, private val showUpdateInfo: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        // Calls redeemPoints before clearing the flag that MyScreenMetricsAction1 sets.
        vm.redeemPoints()
        showUpdateInfo.value = false
    }
}
