/*
 * Full-width logout button for the lazy list. A tap only raises the shared confirmation flag, so
 * logging out waits for the confirm handler.
 */
package com.obmetor.author

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.LogoutItem(confirmLogoutState: MutableState<Boolean>) {
    // The delegate lets the click lambda write straight into the caller's state.
    var confirmLogout by confirmLogoutState
    TextButton(
        onClick = { confirmLogout = true },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("退出登录")
    }
}
