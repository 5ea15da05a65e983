/*
 * Sets the shared showNotices flag to true on every call.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

class MyScreenShowNotices(private val showNotices: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showNotices.value = true
    }
}
