/*
 * Closes the download dialog, then builds the examples and saves them under a zip name.
 */
package com.obmetor.author

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

class ManualDownloadExamples(
    private val context: Context,
    private val showDownload: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Closed first, so the dialog stays hidden even when saving fails.
        showDownload.value = false
        try {
            downloadManual(context, buildExamples(context), "神盾认证-示例.zip")
        } catch (e: Exception) {
            // Errors from building or saving alike end here as a long toast.
            Toast.makeText(context, "下载失败: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
