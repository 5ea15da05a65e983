package com.obmetor.author

import android.content.Context
import androidx.compose.runtime.MutableState

class ManualDownloadManual(
    private val context: Context,
    private val docs: String,
    private val showDownload: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The dialog is closed before the download starts, so it stays closed even if
        // downloadManual throws.
        showDownload.value = false
        downloadManual(context, docs, "神盾认证对接文档.md")
    }
}
