/*
 * Marks a section selected by writing its title into the shared selectedTitle state.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

class ManualSectionClick(
    private val section: DocSection,
    private val selectedTitle: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedTitle.value = section.title
    }
}
