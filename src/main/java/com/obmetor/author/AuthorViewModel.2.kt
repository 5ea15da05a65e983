package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthorViewModel(application: Application) : AndroidViewModel(application) {
    private val store = ConfigStore(application)
    private val api = AuthorApi()
    private val _ui = MutableStateFlow(
        AuthorUiState(
            baseUrl = store.baseUrl,
            explicitServerUrl = store.hasExplicitBaseUrl,
            modals = KeyGuardModals(),
        )
    )

    fun login(username: String, password: String, emailCode: String) {
        // Repeat calls are dropped while a request is in flight; busy is cleared on both the
        // success and failure paths.
        if (_ui.value.busy) return
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.setBaseUrl(_ui.value.baseUrl.trim())
                // The trimmed URL is saved before the request, so it is kept even if login fails.
                store.baseUrl = _ui.value.baseUrl.trim()
                // The password is sent untrimmed because whitespace in it counts; the other fields
                // are trimmed.
                val session = api.login(username.trim(), password, emailCode.trim())
                // The avatar is synced before the session is published to the UI.
                syncAvatarFromServer(session.hasAvatar)
                _ui.update {
                    it.copy(
                        session = session,
                        baseUrl = store.baseUrl,
                        selectedTab = 0,
                        busy = false,
                        success = "登录成功",
                    )
                }
                loadStats()
                loadApps()
            } catch (e: Exception) {
                // Any failure clears busy so the user can retry.
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun register(username: String, displayName: String, password: String, confirmPassword: String) {
        // This overload sends an empty email and email code.
        register(username, displayName, "", "", password, confirmPassword)
    }

    fun register(
        username: String,
        displayName: String,
        email: String,
        emailCode: String,
        password: String,
        confirmPassword: String,
    ) {
        if (_ui.value.busy) return
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.setBaseUrl(_ui.value.baseUrl.trim())
                store.baseUrl = _ui.value.baseUrl.trim()
                val session = api.register(
                    username.trim(),
                    displayName.trim(),
                    email.trim(),
                    emailCode.trim(),
                    password,
                    confirmPassword,
                )
                syncAvatarFromServer(session.hasAvatar)
                _ui.update {
                    it.copy(
                        session = session,
                        baseUrl = store.baseUrl,
                        selectedTab = 0,
                        busy = false,
                        success = "注册成功",
                    )
                }
                loadStats()
                loadApps()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // A failed server-side logout still clears the local session.
            try {
                api.logout()
            } catch (e: Exception) {
            }
            store.clearSession()
            // This replaces the whole UI state, keeping only the saved base URL.
            _ui.update { AuthorUiState(initializing = false, baseUrl = store.baseUrl) }
        }
    }
}
