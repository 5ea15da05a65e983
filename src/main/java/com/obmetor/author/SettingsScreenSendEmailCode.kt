/*
 * Requests a "reset" email code for the session's email and username, passing empty strings when
 * there is no session.
 */
package com.obmetor.author

internal class SettingsScreenSendEmailCode(private val vm: AuthorViewModel, private val state: AuthorUiState) : Function0<Unit> {
    override fun invoke() {
        vm.sendEmailCode(state.session?.email.orEmpty(), "reset", state.session?.username.orEmpty())
    }
}
