/*
 * Draws the account part of the settings list as one card with three tappable rows for display
 * name, bound email and password change, split by dividers. The rows read only the session from
 * the UI state. Each click handler is built from the dialog states passed in, so those states must
 * come from the caller.
 */
package com.obmetor.author

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.AccountSettingsItem(
    state: AuthorUiState,
    nameDraftState: MutableState<String>,
    showNameState: MutableState<Boolean>,
    bindEmailDraftState: MutableState<String>,
    bindCodeDraftState: MutableState<String>,
    showBindEmailState: MutableState<Boolean>,
    passwordErrorState: MutableState<String>,
    emailCodeState: MutableState<String>,
    showPasswordState: MutableState<Boolean>,
) {
    SettingsCard {
        // The name dialog starts from the current name, else the username.
        MyMenuRow(
            label = "账户名称",
            value = state.session?.displayName ?: "—",
            onClick = NameDraftReset(state, nameDraftState, showNameState)
        )
        Divider(color = AegisBorder)
        // A missing session and a blank email both count as unbound, so the row shows 未绑定.
        val emailRaw = state.session?.email?.takeIf { it.isNotBlank() }
        // The bind dialog opens with the current email and an empty code.
        MyMenuRow(
            label = "绑定邮箱",
            value = emailRaw ?: "未绑定",
            onClick = BindEmailReset(state, bindEmailDraftState, bindCodeDraftState, showBindEmailState)
        )
        Divider(color = AegisBorder)
        // This row always shows the same value, and its handler needs no session, only the three
        // password states.
        MyMenuRow(
            label = "修改密码",
            value = "邮箱验证",
            onClick = PasswordErrorReset(passwordErrorState, emailCodeState, showPasswordState)
        )
    }
}
