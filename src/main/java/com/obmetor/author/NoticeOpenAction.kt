package com.obmetor.author

import androidx.compose.runtime.MutableState

/**
 * Detail gets a local copy already flagged read, so it renders as read at once.
 */
internal class NoticeOpenAction(
    private val vm: AuthorViewModel,
    private val notice: NoticeItem,
    private val detail: MutableState<NoticeItem?>,
) : () -> Unit {
    // Marks the notice as read and opens it in the detail view.
    override fun invoke() { vm.readNotices(notice.id); detail.value = notice.copy(read = true) }
}
