package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Card and device actions: deleting cards, running a batch action on cards,
// resetting a card's devices and unbinding a single device. Each action updates
// the UI state, calls the API, then reloads the affected lists and stats.
// Members used here but declared elsewhere in the class:
//   private fun loadStats()
//   private fun loadCards()
//   private fun loadDevices()
//   private fun friendly(e: Exception): String
class AuthorViewModel(
    application: Application,
    private val api: AuthorApi,
    private val _ui: MutableStateFlow<AuthorUiState>
) : AndroidViewModel(application) {
    fun deleteCards(cardIds: List<Int>) {
        // An empty list returns before launching, so the loading flag, error and API stay
        // untouched.
        if (cardIds.isEmpty()) return
        viewModelScope.launch {
            // Clearing the error here keeps an earlier failure from showing beside this action's
            // result.
            _ui.update { it.copy(loading = true, error = null) }
            try {
                api.deleteCards(cardIds)
                // The count is the size of the requested list, not a count reported back by the
                // API.
                _ui.update { it.copy(loading = false, actionMessage = "已删除 ${cardIds.size} 张卡密") }
                // Lists reload only after success. On failure they keep their previous contents.
                loadCards(); loadStats()
            } catch (e: Exception) { _ui.update { it.copy(loading = false, error = friendly(e)) } }
        }
    }

    fun batchCardAction(cardIds: List<Int>, action: String) {
        if (cardIds.isEmpty()) return
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            try {
                api.batchCardAction(cardIds, action)
                // The action string goes to the API unchanged whatever its value. Only the message
                // depends on it, and any unlisted action gets the generic text.
                val msg = when (action) {
                    "delete" -> "已删除所选卡密"
                    "ban" -> "已封禁所选卡密"
                    "unban" -> "已解封所选卡密"
                    "unbind" -> "已解绑所选卡密的全部设备"
                    else -> "批量操作完成"
                }
                _ui.update { it.copy(loading = false, actionMessage = msg) }
                loadCards(); loadStats()
            } catch (e: Exception) { _ui.update { it.copy(loading = false, error = friendly(e)) } }
        }
    }

    fun resetCardDevices(card: CardItem) {
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            try {
                api.resetCardDevices(card.id)
                _ui.update { it.copy(loading = false, actionMessage = "已解绑该卡全部设备") }
                loadCards(); loadStats()
            } catch (e: Exception) { _ui.update { it.copy(loading = false, error = friendly(e)) } }
        }
    }

    fun unbindDevice(device: DeviceItem) {
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            try {
                api.unbindDevice(device.id)
                _ui.update { it.copy(loading = false, actionMessage = "设备已解绑") }
                // This changes devices rather than cards, so it reloads the device list and stats
                // but not the cards.
                loadDevices(); loadStats()
            } catch (e: Exception) { _ui.update { it.copy(loading = false, error = friendly(e)) } }
        }
    }
}
