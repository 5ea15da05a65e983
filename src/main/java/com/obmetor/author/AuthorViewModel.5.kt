package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthorViewModel(application: Application) : AndroidViewModel(application) {
    private val store = AuthorStore(application)
    private val api = AuthorApi(store)
    private val _ui = MutableStateFlow(AuthorUiState())

    fun redeemPoints() {
        viewModelScope.launch {
            // Clears any earlier error so a stale message does not outlive a new attempt.
            _ui.update { it.copy(loading = true, error = null) }
            try {
                val session = api.redeemPoints()
                _ui.update { it.copy(loading = false, session = session, message = "兑换成功，获得 15 卡密额度") }
            } catch (e: Exception) {
                _ui.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

    fun checkClientVersion() {
        viewModelScope.launch {
            try {
                val remote = api.clientVersion()
                val app = getApplication<Application>()
                // A missing versionName is treated as "1.0".
                val current = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: "1.0"
                if (versionNewer(remote.version, current)) _ui.update { it.copy(updateInfo = remote) }
            } catch (_: Exception) {}
        }
    }

    fun dismissUpdate() = _ui.update { it.copy(updateInfo = null) }

    fun loadStartupNotice() {
        viewModelScope.launch {
            try {
                val notices = api.notices()
                // The newest unread notice is shown at startup.
                val startup = notices.filter { !it.read }.maxByOrNull { it.id }
                // The unread count is applied only when a session exists; a null session stays
                // null.
                _ui.update { state -> state.copy(session = state.session?.copy(unread = notices.count { !it.read }), notices = notices, startupNotice = startup) }
            } catch (_: Exception) {}
        }
    }

    fun dismissStartupNotice() {
        // Read before clearing, because the update below sets startupNotice to null.
        val notice = _ui.value.startupNotice
        _ui.update { it.copy(startupNotice = null) }
        if (notice != null) readNotices(notice.id)
    }

    /**
     * Compares dot-separated numbers pairwise, padding the shorter list with zeros, so "1.10" is
     * newer than "1.9" and "1.0" equals "1".
     */
    private fun versionNewer(remote: String, current: String): Boolean {
        // A part that is not a plain integer, such as "2-beta", counts as 0.
        fun parts(version: String) = version.split('.').map { it.toIntOrNull() ?: 0 }
        val left = parts(remote)
        val right = parts(current)
        for (index in 0 until maxOf(left.size, right.size)) {
            val a = left.getOrElse(index) { 0 }
            val b = right.getOrElse(index) { 0 }
            if (a != b) return a > b
        }
        return false
    }

    fun loadNotices() {
        viewModelScope.launch {
            try {
                val notices = api.notices()
                _ui.update { it.copy(notices = notices, session = it.session?.copy(unread = notices.count { n -> !n.read })) }
            } catch (e: Exception) {
                _ui.update { it.copy(error = friendly(e)) }
            }
        }
    }

}
