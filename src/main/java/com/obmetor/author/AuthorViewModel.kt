package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthorViewModel(application: Application) : AndroidViewModel(application) {

    private val store = ConfigStore(application.applicationContext)
    private val api = AuthorApi(store)

    private val _ui = MutableStateFlow(AuthorUiState(baseUrl = store.baseUrl, avatarUri = store.avatarPath))
    val ui: StateFlow<AuthorUiState> = _ui.asStateFlow()

    init { boot() }

    fun setBaseUrl(value: String) = _ui.update { it.copy(baseUrl = value) }

    fun setTab(index: Int) {
        // Tab changes are ignored until a session exists, so the pre-login screen never triggers
        // loads.
        if (_ui.value.session == null) return
        _ui.update { it.copy(mainTab = index, error = null) }
        when (index) {
            // Only indices 0 to 4 load data. Any other index still becomes mainTab but fetches
            // nothing.
            0 -> loadStats(); 1 -> loadApps(); 2 -> loadCards(); 3 -> loadDevices(); 4 -> loadLogs()
        }
    }

    fun selectApp(appId: String) {
        _ui.update { it.copy(selectedAppId = appId) }
        // Reloads cards for the newly selected app.
        loadCards()
    }

    fun sendBindEmailCode(email: String) {
        viewModelScope.launch {
            // dialogLoading is cleared on both success and failure, so the dialog never stays
            // busy.
            _ui.update { it.copy(dialogLoading = true, error = null) }
            try {
                api.sendBindEmailCode(email.trim())
                _ui.update { it.copy(dialogLoading = false, info = "验证码已发送") }
            } catch (e: Exception) {
                _ui.update { it.copy(dialogLoading = false, error = friendly(e)) }
            }
        }
    }

    fun bindEmail(email: String, code: String) {
        viewModelScope.launch {
            _ui.update { it.copy(dialogLoading = true, error = null) }
            try {
                api.bindEmail(email.trim(), code.trim())
                _ui.update {
                    it.copy(
                        dialogLoading = false,
                        info = "邮箱绑定成功",
                        session = it.session?.copy(email = email.trim())
                    )
                }
            } catch (e: Exception) {
                _ui.update { it.copy(dialogLoading = false, error = friendly(e)) }
            }
        }
    }

    fun sendEmailCode(email: String, purpose: String, username: String = "") {
        viewModelScope.launch {
            _ui.update { it.copy(dialogLoading = true, error = null) }
            try {
                // The typed base URL is pushed to the api before sending because this can run
                // before login. sendBindEmailCode does not set it.
                api.setBaseUrl(_ui.value.baseUrl.trim())
                api.sendEmailCode(email.trim(), purpose, username.trim())
                _ui.update { it.copy(dialogLoading = false, info = "验证码已发送") }
            } catch (e: Exception) {
                _ui.update { it.copy(dialogLoading = false, error = friendly(e)) }
            }
        }
    }

    fun login(username: String, password: String) = login(username, password, "")

}
