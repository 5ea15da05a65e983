package com.obmetor.author

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthorViewModel(application: Application) : AndroidViewModel(application) {
    private val store = ConfigStore(application)
    private val api = AuthorApi(application)
    private val _ui = MutableStateFlow(AuthorUiState())

    fun saveAvatar(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val context = getApplication<Application>()
                val oldPath = store.getAvatarPath()
                // A timestamped name keeps the new file from overwriting the one the store still
                // points to.
                val out = File(context.filesDir, "author_avatar_${System.currentTimeMillis()}.png")
                context.contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(out).use { output -> input.copyTo(output) }
                }
                // If the resolver returns no stream, no file is written and the stored avatar
                // stays as it was.
                if (out.exists()) {
                    store.setAvatarPath(out.absolutePath)
                    _ui.update { it.copy(avatarPath = out.absolutePath, actionMessage = "头像已更新") }
                    // The old file is deleted only after the store points at the new one.
                    if (oldPath.isNotBlank() && oldPath != out.absolutePath) runCatching { File(oldPath).delete() }
                }
            } catch (error: Exception) {
                _ui.update { it.copy(error = friendly(error)) }
            }
        }
    }

    fun applyAvatarFile(path: String) {
        if (path.isBlank()) return
        val oldPath = store.getAvatarPath()
        store.setAvatarPath(path)
        _ui.update { it.copy(avatarPath = path, actionMessage = "头像已更新") }
        if (oldPath.isNotBlank() && oldPath != path) runCatching { File(oldPath).delete() }
        viewModelScope.launch(Dispatchers.IO) {
            // A failed upload is ignored, so the local avatar still changes.
            runCatching { api.uploadAvatar(File(path)) }
        }
    }

    private fun syncAvatarFromServer(hasAvatar: Boolean) {
        if (!hasAvatar) return
        viewModelScope.launch(Dispatchers.IO) {
            val context = getApplication<Application>()
            val token = System.currentTimeMillis()
            val tmpFile = File(context.filesDir, "server_avatar_$token.tmp")
            val out = File(context.filesDir, "server_avatar_$token.png")
            val downloaded = runCatching { api.downloadAvatar(tmpFile) }.getOrDefault(false)
            // A failed or empty download leaves the stored avatar untouched.
            if (!downloaded || !tmpFile.exists() || tmpFile.length() <= 0L) {
                tmpFile.delete()
                return@launch
            }
            // renameTo can return false, so fall back to copying and removing the temporary file.
            if (!tmpFile.renameTo(out)) {
                tmpFile.copyTo(out, overwrite = true)
                tmpFile.delete()
            }
            val oldPath = store.getAvatarPath()
            store.setAvatarPath(out.absolutePath)
            _ui.update { it.copy(avatarPath = out.absolutePath) }
            // Only previously downloaded server avatars are cleaned up
            if (oldPath.isNotBlank() && oldPath != out.absolutePath && oldPath.contains("server_avatar_")) {
                runCatching { File(oldPath).delete() }
            }
        }
    }

}
