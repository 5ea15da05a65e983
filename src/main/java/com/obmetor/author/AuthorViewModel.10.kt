package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthorViewModel(
    application: Application,
    private val api: AuthorApi,
) : AndroidViewModel(application) {
    private val _ui = MutableStateFlow(AuthorUiState())
    fun deleteAnnouncement(appId: String, id: Int) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.deleteAnnouncement(id)
                // The list is fetched again after the delete, so it shows what the server now
                // holds.
                val announcements = api.announcements(appId)
                _ui.update { it.copy(announcements = announcements, busy = false, notice = "公告已删除") }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun createApp(name: String, maxDevices: Int, bindDevice: Boolean) {
        // A second create is ignored while any request holds busy, so one tap cannot submit the
        // same app twice.
        if (_ui.value.busy) return
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                val app = api.createApp(name, maxDevices, bindDevice)
                _ui.update { it.copy(busy = false, notice = "应用 ${app.name} 已创建") }
                loadApps()
                loadStats()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun generateCards(appId: String, kind: String, durationDays: Int, totalCount: Int, quantity: Int, maxDevices: Int?, note: String, cardLength: Int, cardPrefix: String, cardCharset: String, customCard: String, cardLevel: Int) {
        // A second request is ignored while busy is set, so one tap cannot issue two batches of
        // cards.
        if (_ui.value.busy) return
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                val keys = api.generateCards(appId, kind, durationDays, totalCount, quantity, maxDevices, note, cardLength, cardPrefix, cardCharset, customCard, cardLevel)
                // Every generated key is listed one per line in the notice and kept in
                // createdCards. selectedAppId moves to the app the cards belong to.
                _ui.update { it.copy(selectedAppId = appId, busy = false, notice = "已生成 ${keys.size} 张卡密\n${keys.joinToString("\n")}", createdCards = keys) }
                loadCards()
                loadStats()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun setCardStatus(card: CardItem, status: String) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.setCardStatus(card.id, status)
                _ui.update {
                    it.copy(
                        busy = false,
                        notice = if (status == "banned") "卡密已封禁" else "卡密状态已更新",
                    )
                }
                loadCards()
            } catch (e: Exception) {
                // A failure clears busy and shows the error, so the action can be tried again.
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

}
