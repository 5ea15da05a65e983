/*
 * No-argument callback that asks the view model to select tab 1.
 */
package com.obmetor.author

internal class SetTabOneAction(private val vm: AuthorViewModel) : () -> Unit {
    override fun invoke() { vm.setTab(1) }
}
