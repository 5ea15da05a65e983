package com.obmetor.author

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class AuthorViewModel(application: Application) : AndroidViewModel(application) {

    private val api = AuthorApi(application)

    private val _ui = MutableStateFlow(AuthorUiState())

    /** 保存作者资料（昵称）。 */
    fun updateDisplayName(displayName: String) {
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            try {
                val name = api.updateDisplayName(displayName)
                // Uses the name returned by the API, not the input; with no session the session
                // stays null and only the message changes.
                _ui.update { old ->
                    old.copy(loading = false, session = old.session?.copy(displayName = name), infoMessage = "账户名称已更新")
                }
            } catch (e: Exception) {
                _ui.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

    /** 修改密码；两参版本以空的邮箱验证码调用。 */
    fun changePassword(currentPassword: String, newPassword: String) = changePassword(currentPassword, newPassword, "")

    fun changePassword(currentPassword: String, newPassword: String, emailCode: String) {
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            try {
                // The code is trimmed here, so callers may pass it with surrounding whitespace.
                api.changePassword(currentPassword, newPassword, emailCode.trim())
                _ui.update { it.copy(loading = false, infoMessage = "密码修改成功") }
            } catch (e: Exception) {
                _ui.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

    /** 请求打开消息通知：切换页签并置位打开信号。 */
    fun requestNotices() {
        // openNotices stays true until consumeNoticesOpen() clears it.
        _ui.update { it.copy(tab = 6, openNotices = true) }
    }

    /** 通知列表打开后清除信号，避免重复打开。 */
    fun consumeNoticesOpen() {
        _ui.update { it.copy(openNotices = false) }
    }

    /** 加载指定月份的签到汇总。 */
    fun loadCheckin(month: String = "") {
        viewModelScope.launch {
            try {
                val c = api.checkin(month)
                _ui.update { it.copy(checkin = c) }
            } catch (e: Exception) {
                // Unlike the other actions, this leaves loading untouched and does not clear an
                // earlier error first.
                _ui.update { it.copy(error = friendly(e)) }
            }
        }
    }

    fun signIn() {
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            try {
                val s = api.signIn()
                // 签到后重新拉取账户资料
                val me = api.me()
                _ui.update { it.copy(loading = false, checkin = s, session = me,
                    infoMessage = if (s.signedToday) "签到成功" else "今天已签到") }
            } catch (e: Exception) {
                _ui.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

}
