/*
 * Handler that passes a dismissal of the update prompt straight to the view model.
 */
package com.obmetor.author

internal class StartupDialogsDismissUpdate(private val vm: AuthorViewModel) : Function0<Unit> {
    override fun invoke() {
        vm.dismissUpdate()
    }
}
