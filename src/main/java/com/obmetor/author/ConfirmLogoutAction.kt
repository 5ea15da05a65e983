/*
 * Hides the logout confirmation, then asks the view model to log out.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal fun confirmLogoutAction(
    vm: AuthorViewModel,
    confirmLogoutState: MutableState<Boolean>,
): () -> Unit = {
    confirmLogoutState.value = false
    vm.logout()
}
