package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class AuthorViewModel(
    application: Application,
    private val api: AuthorApi,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(AuthorUiState())

    // Each action marks the state as loading, calls the API, reloads the app detail and
    // writes it back; a failure clears the loading flag and shows a friendly error.
    fun setSecret(appId: Int, secret: String) {
        viewModelScope.launch {
            // The error is cleared before the call so an earlier failure doesn't stay on screen,
            // but the last success message is left in place.
            _ui.update { it.copy(loading = true, error = null) }
            try {
                api.setSecret(appId, secret)
                // The detail is read back from the API instead of being patched locally, so the
                // state shows what the server stored.
                val updated = api.app(appId)
                // Only the list entry with the same id is replaced; if none matches, the list is
                // unchanged.
                _ui.update { it.copy(app = updated, apps = it.apps.map { app -> if (app.id == updated.id) updated else app }, loading = false, message = "App Secret 已更新，请同步所有客户端") }
            } catch (e: Exception) {
                _ui.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

    fun rotateTransportKey(appId: Int) {
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            try {
                api.rotateTransportKey(appId)
                val updated = api.app(appId)
                _ui.update { it.copy(app = updated, loading = false, message = "传输公钥已更换，旧 key_id 有 24 小时过渡期") }
            } catch (e: Exception) {
                _ui.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

    fun setWrapEnabled(appId: Int, enabled: Boolean) {
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            try {
                api.setWrapKey(appId, enabled)
                val updated = api.app(appId)
                _ui.update { it.copy(app = updated, apps = it.apps.map { app -> if (app.id == updated.id) updated else app }, loading = false, message = if (enabled) "接口响应加密已开启" else "接口响应加密已关闭") }
            } catch (e: Exception) {
                _ui.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

}
