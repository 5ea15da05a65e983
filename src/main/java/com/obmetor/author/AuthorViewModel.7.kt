package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthorViewModel(app: Application) : AndroidViewModel(app) {
    private val api = AuthorApi(app)
    private val _ui = MutableStateFlow(AuthorUiState())
    fun deleteApp(appId: Int, confirmName: String) { viewModelScope.launch {
        // Deleting clears the active app and its cards and variables before the list and stats are
        // reloaded. Any failure resets saving and keeps the current state, with the error shown.
        _ui.update { it.copy(saving = true, error = null) }; try { api.deleteApp(appId, confirmName); _ui.update { it.copy(saving = false, activeApp = null, cards = emptyList(), variables = emptyList(), message = "应用已删除") }; loadApps(); loadStats() } catch (e: Exception) { _ui.update { it.copy(saving = false, error = friendly(e)) } }
    } }
    /**
     * The variable list is fetched again after a save rather than patched locally.
     */
    fun saveVariable(appId: String, key: String, value: String, note: String) { viewModelScope.launch { _ui.update { it.copy(saving = true, error = null) }; try { api.saveVariable(appId, key, value, note); val variables = api.variables(appId); _ui.update { it.copy(saving = false, variables = variables, message = "变量已保存") } } catch (e: Exception) { _ui.update { it.copy(saving = false, error = friendly(e)) } } } }
    fun deleteVariable(appId: String, id: Int) { viewModelScope.launch { _ui.update { it.copy(saving = true, error = null) }; try { api.deleteVariable(id); val variables = api.variables(appId); _ui.update { it.copy(saving = false, variables = variables, message = "变量已删除") } } catch (e: Exception) { _ui.update { it.copy(saving = false, error = friendly(e)) } } } }
    /**
     * The refetched app replaces the list entry with the same id and becomes the active app.
     */
    fun rotateSecret(appId: Int) { viewModelScope.launch { _ui.update { it.copy(saving = true, error = null) }; try { api.rotateSecret(appId); val fresh = api.app(appId); _ui.update { state -> state.copy(saving = false, apps = state.apps.map { if (it.id == fresh.id) fresh else it }, activeApp = fresh, message = "App Secret 已更换，请更新所有客户端") } } catch (e: Exception) { _ui.update { it.copy(saving = false, error = friendly(e)) } } } }
}
