/*
 * Cancels logout by hiding the confirmation without calling the view model.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal fun dismissLogoutAction(confirmLogoutState: MutableState<Boolean>): () -> Unit = {
    confirmLogoutState.value = false
}
