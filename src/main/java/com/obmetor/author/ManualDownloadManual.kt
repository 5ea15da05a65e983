package com.obmetor.author

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

class ManualDownloadManual(
    private val context: Context,
    private val docs: String,
    private val showDownload: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The dialog is closed before the download starts, so it stays closed even if
        // saving fails; the failure is shown as a long toast.
        showDownload.value = false
        try {
            downloadManual(context, docs, "神盾认证对接文档.md")
        } catch (e: Exception) {
            Toast.makeText(context, "下载失败: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
