package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthorViewModel(
    application: Application,
    private val store: ConfigStore = ConfigStore(application),
    private val api: AuthorApi = AuthorApi(),
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(AuthorUiState())
    val ui: StateFlow<AuthorUiState> = _ui.asStateFlow()

    init {
        boot()
    }

    private fun boot() {
        viewModelScope.launch {
            val base = store.getBaseUrl()
            // The base URL is set on the client before any request, so me() and the later loads
            // use the stored server.
            api.setBaseUrl(base)
            val cookie = store.getCookie()
            // A blank cookie means there is no stored login, so me() is skipped and the UI leaves
            // loading with no session.
            if (cookie.isBlank()) {
                _ui.update { it.copy(loading = false, baseUrl = base) }
                return@launch
            }
            try {
                val session = api.me()
                _ui.update {
                    it.copy(loading = false, session = session, baseUrl = base)
                }
                syncAvatarFromServer(session.hasAvatar)
                // Stats and apps each start their own coroutine, so they run in parallel and
                // either may finish first.
                loadStats()
                loadApps()
            } catch (e: Exception) {
                // Only an expired login wipes the stored session; other failures keep it for the
                // next start.
                if (e is AuthorUnauthorizedException) {
                    store.clearSession()
                }
                _ui.update { it.copy(loading = false, baseUrl = base) }
            }
        }
    }

    private fun loadStats() {
        viewModelScope.launch {
            try {
                val stats = api.stats()
                _ui.update { it.copy(stats = stats) }
            } catch (e: Exception) {
                handle(e)
            }
        }
    }

    private fun loadApps() {
        viewModelScope.launch {
            try {
                val apps = api.apps()
                // The app count comes from the fetched list, and it is set only when a session
                // exists.
                _ui.update {
                    it.copy(
                        apps = apps,
                        session = it.session?.copy(appCount = apps.size),
                    )
                }
            } catch (e: Exception) {
                handle(e)
            }
        }
    }

    private fun loadCards() {
        viewModelScope.launch {
            try {
                val cards = api.cards(_ui.value.selectedAppId)
                _ui.update { it.copy(cards = cards) }
            } catch (e: Exception) {
                handle(e)
            }
        }
    }

    private fun loadDevices() {
        viewModelScope.launch {
            try {
                val devices = api.devices()
                _ui.update { it.copy(devices = devices) }
            } catch (e: Exception) {
                handle(e)
            }
        }
    }

    private fun loadLogs() {
        viewModelScope.launch {
            try {
                // The filters are read once before the request, so later filter changes do not
                // affect this call.
                val state = _ui.value
                val logs = api.logs(appId = state.logAppId, result = state.logResult)
                _ui.update { it.copy(logs = logs) }
            } catch (e: Exception) {
                handle(e)
            }
        }
    }

    // An expired login drops the session; any error ends the busy state and shows a message.
    private fun handle(throwable: Exception) {
        if (throwable is AuthorUnauthorizedException) {
            store.clearSession()
            _ui.update { it.copy(session = null, busy = false, errorMessage = throwable.message) }
            return
        }
        _ui.update { it.copy(busy = false, errorMessage = throwable.friendly()) }
    }

    /**
     * An API error with no message shows an empty string.
     */
    private fun Exception.friendly(): String = when (this) {
        is AuthorApiException -> message.orEmpty()
        is AuthorUnauthorizedException -> message ?: "登录已过期"
        else -> message ?: "操作失败"
    }
}
