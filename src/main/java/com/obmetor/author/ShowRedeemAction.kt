/*
 * Invoking it sets the shared showRedeem state to true.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

class ShowRedeemAction(private val showRedeem: MutableState<Boolean>) : () -> Unit {
	override fun invoke() {
		showRedeem.value = true
	}
}
