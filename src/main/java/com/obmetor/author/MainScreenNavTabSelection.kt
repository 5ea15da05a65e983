/*
 * Translates a clicked position through navTabs into the view model's tab.
 */
package com.obmetor.author

class MainScreenNavTabSelection(
    private val vm: AuthorViewModel,
    private val navTabs: List<Int>,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        vm.setTab(navTabs[it])
    }
}
