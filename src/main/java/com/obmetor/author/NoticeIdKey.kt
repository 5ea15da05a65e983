/*
 * Uses a notice's id as its key, so list items keep their identity.
 */
package com.obmetor.author

internal object NoticeIdKey : (NoticeItem) -> Any {
    override fun invoke(notice: NoticeItem): Any = notice.id
}
