/*
 * Validates the password-change form held in shared Compose states and, only when every check
 * passes, asks the view model to change the password and then clears the form.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class SettingsScreenChangePassword(private val vm: AuthorViewModel, private val currentPassword: MutableState<String>, private val newPassword: MutableState<String>, private val confirmPassword: MutableState<String>, private val emailCode: MutableState<String>, private val passwordError: MutableState<String>, private val showPassword: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        // Checks run in order and the first failure wins, so a 9-character new password that also
        // mismatches the confirmation reports only the length message.
        val error = when {
            currentPassword.value.isBlank() -> "请输入当前密码"
            newPassword.value.length !in 10..128 -> "新密码长度需为 10-128 位"
            newPassword.value != confirmPassword.value -> "两次输入的新密码不一致"
            newPassword.value == currentPassword.value -> "新密码不能与当前密码相同"
            emailCode.value.length != 6 -> "请输入邮箱验证码"
            else -> ""
        }
        if (error.isNotBlank()) passwordError.value = error
        else {
            vm.changePassword(currentPassword.value, newPassword.value, emailCode.value)
            // The form is cleared as soon as the request is issued, not after it succeeds.
            currentPassword.value = ""; newPassword.value = ""; confirmPassword.value = ""; emailCode.value = ""; showPassword.value = false
        }
    }
}
