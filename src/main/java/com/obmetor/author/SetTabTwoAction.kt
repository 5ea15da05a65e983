/*
 * No-argument callback that asks the view model to select tab 2.
 */
package com.obmetor.author

internal class SetTabTwoAction(private val vm: AuthorViewModel) : () -> Unit {
    override fun invoke() { vm.setTab(2) }
}
