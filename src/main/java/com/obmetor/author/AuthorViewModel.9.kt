package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthorViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val api: AuthorApi = AuthorApi()
    private val _ui: MutableStateFlow<AuthorUiState> = MutableStateFlow(AuthorUiState())

    fun rotateWrapKey(appId: Int) {
        viewModelScope.launch {
            // Any earlier error is cleared before the call starts.
            _ui.update { it.copy(isSaving = true, error = null) }
            try {
                api.rotateWrapKey(appId)
                // The result of the rotate call is not used. The app is fetched again so the list
                // and the selection show its state after rotation.
                val refreshed = api.app(appId)
                // Only the list entry with a matching id is replaced. If none matches, the list
                // stays as it is, while selectedApp still becomes the refreshed app.
                _ui.update {
                    it.copy(
                        isSaving = false,
                        apps = it.apps.map { app -> if (app.id == refreshed.id) refreshed else app },
                        selectedApp = refreshed,
                        message = "接口包装密钥已更换",
                    )
                }
            } catch (e: Exception) {
                // On failure, apps, selectedApp and message are left as they were. Only isSaving
                // is reset and error is set.
                _ui.update { it.copy(isSaving = false, error = friendly(e)) }
            }
        }
    }

    fun saveAppSettings(appId: Int, fields: Map<String, Any?>) {
        viewModelScope.launch {
            _ui.update { it.copy(isSaving = true, error = null) }
            try {
                val updated = api.updateApp(appId, fields)
                _ui.update {
                    it.copy(
                        isSaving = false,
                        apps = it.apps.map { app -> if (app.id == updated.id) updated else app },
                        selectedApp = updated,
                        message = "应用设置已保存",
                    )
                }
            } catch (e: Exception) {
                _ui.update { it.copy(isSaving = false, error = friendly(e)) }
            }
        }
    }

    fun saveAnnouncement(
        announcement: AnnouncementItem?,
        appId: String,
        title: String,
        content: String,
        level: String,
        active: Boolean,
    ) {
        viewModelScope.launch {
            _ui.update { it.copy(isSaving = true, error = null) }
            try {
                // With no existing announcement, a null id is passed.
                api.saveAnnouncement(announcement?.id, appId, title, content, level, active)
                // The whole announcement list for appId is reloaded, not patched with the saved
                // item.
                val refreshed = api.announcements(appId)
                _ui.update { it.copy(isSaving = false, announcements = refreshed, message = "公告已保存") }
            } catch (e: Exception) {
                _ui.update { it.copy(isSaving = false, error = friendly(e)) }
            }
        }
    }

}
