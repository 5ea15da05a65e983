/*
 * Forwards a dismiss-error click to the view model.
 */
package com.obmetor.author

internal class AuthorAppDismissErrorAction(
    private val viewModel: AuthorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissError()
    }
}
