package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// This file holds one section of the AuthorViewModel class. It covers the
// device actions (ban, unban, delete), log filtering and clearing, and the
// routines that dismiss the message and the error shown in the UI state.
// Members used here but declared elsewhere in the class:
//   private fun loadDevices()
//   private fun loadLogs()
//   private fun friendly(e: Exception): String
class AuthorViewModel(application: Application) : AndroidViewModel(application) {

    private val api: AuthorApi
    private val _ui = MutableStateFlow(AuthorUiState())

    // ==================== Devices ====================

    fun banDevice(device: DeviceItem) {
        viewModelScope.launch {
            // Clearing the old error here keeps an earlier failure from showing beside this call's
            // result.
            _ui.update { it.copy(loading = true, error = null) }
            try {
                api.banDevice(device.id)
                _ui.update { it.copy(loading = false, message = "设备已封禁") }
                // The list is fetched again rather than edited in place, so it shows the state the
                // server now holds; the success message is set first and stays visible while that
                // reload runs.
                loadDevices()
            } catch (e: Exception) {
                _ui.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

    fun unbanDevice(device: DeviceItem) {
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            try {
                api.unbanDevice(device.id)
                _ui.update { it.copy(loading = false, message = "设备已解封") }
                loadDevices()
            } catch (e: Exception) {
                _ui.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

    fun deleteDevice(device: DeviceItem) {
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            try {
                api.deleteDevice(device.id)
                _ui.update { it.copy(loading = false, message = "设备已删除") }
                loadDevices()
            } catch (e: Exception) {
                _ui.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

    // ==================== Logs ====================

    fun setLogFilter(appId: String?, result: String?) {
        // Both filters are stored in the state before loadLogs is called, so the reload starts
        // with the new values already in place.
        _ui.update { it.copy(logAppFilter = appId, logResultFilter = result) }
        loadLogs()
    }

    fun clearLogs() {
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            try {
                api.clearLogs()
                // The logs are emptied locally instead of reloaded, so a clear needs no second
                // request.
                _ui.update { it.copy(loading = false, message = "日志已清空", logs = emptyList()) }
            } catch (e: Exception) {
                _ui.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

    // ==================== Errors ====================

    fun dismissMessage() { _ui.update { it.copy(message = null, messageDetails = emptyList()) } }
    /**
     * Only the error is dropped; any message stays until it is dismissed on its own.
     */
    fun dismissError() { _ui.update { it.copy(error = null) } }
}
