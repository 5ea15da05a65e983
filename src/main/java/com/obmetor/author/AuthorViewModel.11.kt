package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds screen state in _ui. Each mutation sets mutating while it runs and ends with either a
 * notice or a message.
 */
class AuthorViewModel(application: Application) : AndroidViewModel(application) {
    private val api = AuthorApi(application)
    private val _ui = MutableStateFlow(AuthorUiState())

    fun setCardBindDevice(card: CardItem, enabled: Boolean) {
        viewModelScope.launch {
            // Clears the previous error before the call, so an old message is not shown beside the
            // new result.
            _ui.update { it.copy(mutating = true, message = null) }
            try {
                api.setCardBindDevice(card.id, enabled)
                _ui.update { it.copy(mutating = false, notice = "已${if (enabled) "开启" else "关闭"}设备验证") }
                // The card list is refreshed only after the server accepts the change. On failure
                // the list is left as it was.
                loadCards()
            } catch (e: Exception) {
                _ui.update { it.copy(mutating = false, message = friendly(e)) }
            }
        }
    }

    fun setCardNote(card: CardItem, note: String) {
        viewModelScope.launch {
            _ui.update { it.copy(mutating = true, message = null) }
            try {
                api.setCardNote(card.id, note)
                _ui.update { it.copy(mutating = false, notice = "备注已保存") }
                loadCards()
            } catch (e: Exception) {
                _ui.update { it.copy(mutating = false, message = friendly(e)) }
            }
        }
    }

    /**
     * Unlike the mutations, this neither sets mutating nor clears message. A failure only sets
     * message and keeps the previous batches.
     */
    fun loadBatches(appId: String?) {
        viewModelScope.launch {
            try {
                val rows = api.batches(appId)
                _ui.update { it.copy(batches = rows) }
            }
            catch (e: Exception) { _ui.update { it.copy(message = friendly(e)) } }
        }
    }

    fun deleteBatch(appId: String, batchNo: String) {
        viewModelScope.launch {
            _ui.update { it.copy(mutating = true, message = null) }
            try {
                api.deleteBatch(appId, batchNo)
                _ui.update { it.copy(mutating = false, notice = "批次已删除") }
                // Deleting a batch changes the batch list, the cards and the stats, so all three
                // are reloaded.
                loadBatches(appId)
                loadCards()
                loadStats()
            } catch (e: Exception) {
                _ui.update { it.copy(mutating = false, message = friendly(e)) }
            }
        }
    }

    fun deleteCard(card: CardItem) {
        viewModelScope.launch {
            _ui.update { it.copy(mutating = true, message = null) }
            try {
                api.deleteCard(card.id)
                _ui.update { it.copy(mutating = false, notice = "卡密已删除") }
                loadCards()
                loadStats()
            } catch (e: Exception) {
                _ui.update { it.copy(mutating = false, message = friendly(e)) }
            }
        }
    }
}
