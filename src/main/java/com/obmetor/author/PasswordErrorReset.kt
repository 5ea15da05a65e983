/*
 * Function object that clears the password error and email code before showing the password
 * dialog, so values from an earlier attempt are not shown.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class PasswordErrorReset(
  private val passwordError: MutableState<String>,
  private val emailCode: MutableState<String>,
  private val showPassword: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    passwordError.value = ""
    emailCode.value = ""
    showPassword.value = true
  }
}
