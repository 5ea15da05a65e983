/*
 * Emits four divider-separated menu rows, each with a label, a summary and a tap callback.
 */
package com.obmetor.author

import android.content.Context
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsMenuContent(private val state: AuthorUiState, private val showCheckin: MutableState<Boolean>, private val showNotices: MutableState<Boolean>, private val vm: AuthorViewModel, private val context: Context) {
    @Composable
    operator fun invoke() {
        // The summary counts the entries in checkin.days, and a null checkin or days list gives 0.
        MyMenuRow("签到日历", "本月 ${state.checkin?.days?.size ?: 0} 天", ShowCheckinAction(showCheckin))
        Divider(color = AegisBorder)
        // An unread count above zero shows the number, while zero or a null session shows the
        // other text.
        MyMenuRow("消息通知", if ((state.session?.unreadNotices ?: 0) > 0) "${state.session?.unreadNotices} 条未读" else "全部已读", ShowNoticesAction(showNotices))
        Divider(color = AegisBorder)
        MyMenuRow("软件设置", "", OpenSettingsAction(vm))
        Divider(color = AegisBorder)
        MyMenuRow("关于夜梦云验", "官网", OpenWebsiteAction(context))
    }
}
