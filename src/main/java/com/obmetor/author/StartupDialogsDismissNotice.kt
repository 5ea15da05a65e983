/*
 * Handler that passes a dismissal of the startup notice straight to the view model.
 */
package com.obmetor.author

internal class StartupDialogsDismissNotice(private val vm: AuthorViewModel) : Function0<Unit> {
    override fun invoke() {
        vm.dismissStartupNotice()
    }
}
