/*
 * One batch record: its batch number, a total count and a creation time that may be null.
 */
package com.obmetor.author

data class BatchItem(
    val batchNo: String,
    val total: Int,
    val createdAt: String?,
)
