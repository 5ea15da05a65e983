/*
 * Forwards a dismiss-message click to the view model.
 */
package com.obmetor.author

internal class AuthorAppDismissMessageAction(
    private val viewModel: AuthorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissMessage()
    }
}
