package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthorViewModel(application: Application) : AndroidViewModel(application) {
    private val store = ConfigStore(application)
    private val api = AuthorApi(store.baseUrl)
    private val _ui = MutableStateFlow(AuthorUiState(baseUrl = store.baseUrl))

    fun readNotices(id: Int) {
        viewModelScope.launch {
            try {
                api.readNotices(id)
                loadNotices()
            } catch (e: Exception) {
                _ui.update { it.copy(error = friendly(e)) }
            }
        }
    }

    fun refresh() {
        if (_ui.value.refreshing) return
        _ui.update { it.copy(refreshing = true) }
        // A tab outside 0..4 loads nothing but still blocks refresh for the delay.
        when (_ui.value.tab) {
            0 -> loadStats()
            1 -> loadApps()
            2 -> loadCards()
            3 -> loadDevices()
            4 -> loadLogs()
        }
        // Clear the refreshing flag after a fixed delay
        viewModelScope.launch {
            // The flag clears 700 ms after the load starts, whatever the load's state, so another
            // refresh may begin while that load is still running.
            kotlinx.coroutines.delay(700)
            _ui.update { it.copy(refreshing = false) }
        }
    }

    fun saveBaseUrl(value: String) {
        val clean = value.trim().trimEnd('/')
        if (!clean.startsWith("https://") && !clean.startsWith("http://")) {
            _ui.update { it.copy(error = "服务器地址必须以 http:// 或 https:// 开头") }
            return
        }
        store.baseUrl = clean
        // The live client is switched too, so later calls use the new address without rebuilding
        // it.
        api.setBaseUrl(clean)
        _ui.update { it.copy(baseUrl = clean, notice = "服务器地址已保存") }
    }

    suspend fun appDetail(id: Int): AuthorApp = api.app(id)

    fun openAppDetail(app: AuthorApp) {
        viewModelScope.launch {
            _ui.update { it.copy(detailLoading = true, error = null) }
            try {
                val detail = api.app(app.id)
                // Notices and variables are keyed by detail.appId, not the row id.
                val notices = api.announcements(detail.appId)
                val variables = api.variables(detail.appId)
                // If any of the three calls fails, the previous selection stays as it was.
                _ui.update {
                    it.copy(
                        selectedApp = detail,
                        selectedAppNotices = notices,
                        selectedAppVariables = variables,
                        detailLoading = false
                    )
                }
            } catch (e: Exception) {
                _ui.update { it.copy(detailLoading = false, error = friendly(e)) }
            }
        }
    }

    fun closeAppDetail() {
        _ui.update {
            it.copy(
                selectedApp = null,
                selectedAppNotices = emptyList(),
                selectedAppVariables = emptyList()
            )
        }
    }

    fun updateAppInfo(appId: Int, name: String, version: String) {
        viewModelScope.launch {
            _ui.update { it.copy(detailLoading = true, error = null) }
            try {
                val updated = api.updateApp(appId, mapOf("name" to name, "version" to version))
                _ui.update {
                    it.copy(
                        apps = it.apps.map { app -> if (app.id == updated.id) updated else app },
                        selectedApp = updated,
                        detailLoading = false,
                        notice = "应用信息已保存"
                    )
                }
            } catch (e: Exception) {
                _ui.update { it.copy(detailLoading = false, error = friendly(e)) }
            }
        }
    }

}
