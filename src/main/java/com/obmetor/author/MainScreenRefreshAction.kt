/*
 * Function object whose every call asks the view model to refresh.
 */
package com.obmetor.author

class MainScreenRefreshAction(private val vm: AuthorViewModel) : () -> Unit {
    override fun invoke() {
        vm.refresh()
    }
}
