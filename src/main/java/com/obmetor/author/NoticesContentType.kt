package com.obmetor.author

private object NoticesContentType : (Any?) -> Any? {
    /**
     * Every item returns null, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
