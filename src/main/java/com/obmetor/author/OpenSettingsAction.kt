/*
 * Callback that calls setTab(5) on the view model when invoked.
 */
package com.obmetor.author

internal class OpenSettingsAction(private val vm: AuthorViewModel) : Function0<Unit> {
    override operator fun invoke() {
        vm.setTab(5)
    }
}
