package com.obmetor.author

private object NoticeIdKey : (NoticeItem) -> Any {
    /**
     * The notice id is the list key, so ids must be unique across notices.
     */
    override fun invoke(notice: NoticeItem): Any = notice.id
}
