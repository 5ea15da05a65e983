/*
 * Stores each edited value untrimmed into the name state, unlike CreateAppAction, which trims on
 * read.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class NameChangeHandler(private val name: MutableState<String>) : Function1<String, Unit> {
    override operator fun invoke(value: String) {
        name.value = value
    }
}
