package com.obmetor.author

import androidx.compose.runtime.MutableState

/**
 * Implements () -> Unit so it can be passed as a plain click callback.
 */
class ShowUpdateInfoAction(private val showUpdateInfoDelegate: MutableState<Boolean>) : () -> Unit {
	override fun invoke() {
		showUpdateInfoDelegate.value = true
	}
}
