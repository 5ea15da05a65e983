/*
 * Exports the generated keys to a file and reports the result in a toast. On Android 11 and later
 * without all-files access, it opens the settings page instead, so the export needs a second call
 * after access is granted.
 */
package com.obmetor.author

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.compose.runtime.State

internal class AuthorAppExportAction(
    private val context: Context,
    private val state: State<AuthorUiState>,
) : () -> Unit {
    override fun invoke() {
        try {
            // Without all-files access, send the user to the system permission screen first
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                context.startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:${context.packageName}")))
            } else {
                val path = saveCardsToProjectDir(state.value.generatedKeys)
                Toast.makeText(context, "已导出: $path", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // Any exception, including a failed settings launch, shows a failure toast with its
            // message instead of propagating.
            Toast.makeText(context, "导出失败: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
