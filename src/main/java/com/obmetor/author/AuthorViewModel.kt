/*
 * Holds the author console's whole screen state as one immutable AuthorUiState in a
 * MutableStateFlow and exposes it read-only as ui. Every action launches a coroutine on
 * viewModelScope, calls AuthorApi, and writes the outcome back with update/copy. A mutation
 * usually sets busy and clears error first, then ends with busy cleared plus either a message or a
 * friendly error. ConfigStore persists the server address, avatar path and login cookie, and is
 * handed to AuthorApi. boot() runs from init and restores a stored login. The private loaders
 * (stats, apps, cards, devices, logs) send their failures through handle(), which drops the
 * session when the login has expired.
 */
package com.obmetor.author

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Takes an Application so file, content-resolver and package-manager work can use getApplication()
 * without holding an Activity context.
 */
class AuthorViewModel(application: Application) : AndroidViewModel(application) {


    /**
     * store and api are declared before _ui and init on purpose. Kotlin runs property initializers
     * and init blocks in source order, so boot() depends on both already existing.
     */
    private val store = ConfigStore(application.applicationContext)
    /**
     * The same ConfigStore instance is shared with the API client. api.baseUrl is still assigned
     * explicitly by boot, login, register, sendEmailCode and saveBaseUrl before requests go out.
     */
    private val api = AuthorApi(store)

    /**
     * Seeded from the persisted server address and avatar path, so the UI shows them before boot()
     * finishes.
     */
    private val _ui = MutableStateFlow(AuthorUiState(baseUrl = store.baseUrl, avatarPath = store.avatarPath))
    val ui: StateFlow<AuthorUiState> = _ui.asStateFlow()

    /**
     * Must stay after _ui's initializer, because boot() reads and updates _ui.
     */
    init { boot() }

    /**
     * Edits only the draft address in the UI state. The store and api pick it up later, when
     * login, register or sendEmailCode copy it, or when saveBaseUrl validates and persists it.
     */
    fun setBaseUrl(value: String) = _ui.update { it.copy(baseUrl = value) }

    /**
     * Ignored while signed out, so tab switches cannot trigger authenticated loads without a
     * session.
     */
    fun setTab(index: Int) {
        if (_ui.value.session == null) return
        _ui.update { it.copy(tab = index, error = null) }
        when (index) {
            // Only indices 0 to 4 load data. Any other index still becomes the tab but fetches
            // nothing.
            0 -> loadStats(); 1 -> loadApps(); 2 -> loadCards(); 3 -> loadDevices(); 4 -> loadLogs()
        }
    }

    /**
     * loadCards reads selectedAppId from _ui.value when its coroutine runs, which is after this
     * update, so it fetches the newly chosen app.
     */
    fun selectApp(appId: String) {
        _ui.update { it.copy(selectedAppId = appId) }
        loadCards()
    }

    /**
     * Unlike sendEmailCode, this leaves api.baseUrl unchanged and relies on the address already
     * set at boot or login.
     */
    fun sendBindEmailCode(email: String) {
        viewModelScope.launch {
            // busy is cleared on both success and failure, so the dialog never stays
            // busy.
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.sendBindEmailCode(email.trim())
                _ui.update { it.copy(busy = false, message = "验证码已发送") }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * The session's email is updated to the trimmed value only when a session exists. If session
     * is null it stays null.
     */
    fun bindEmail(email: String, code: String) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.bindEmail(email.trim(), code.trim())
                _ui.update {
                    it.copy(
                        busy = false,
                        message = "邮箱绑定成功",
                        session = it.session?.copy(email = email.trim())
                    )
                }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * Copies the draft address into api but not into the store, so a code can be requested before
     * login without persisting an unvalidated address.
     */
    fun sendEmailCode(email: String, purpose: String, username: String = "") {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.baseUrl = _ui.value.baseUrl.trim()
                api.sendEmailCode(email.trim(), purpose, username.trim())
                _ui.update { it.copy(busy = false, message = "验证码已发送") }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * Convenience overload that sends an empty email code.
     */
    fun login(username: String, password: String) = login(username, password, "")


    /**
     * viewModelScope dispatches on Dispatchers.Main.immediate, so a call from the main thread sets
     * busy before launch returns. That lets the guard on the next line reject a second tap.
     */
    fun login(username: String, password: String, emailCode: String) {
        if (_ui.value.busy) return
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                // Both the api and the store get the trimmed address before the request. The
                // address therefore stays saved even if login then fails.
                api.baseUrl = _ui.value.baseUrl.trim()
                store.baseUrl = _ui.value.baseUrl.trim()
                val session = api.login(username.trim(), password, emailCode.trim())
                // Fire-and-forget. The avatar download runs in its own IO coroutine and may finish
                // after the session below is published.
                syncAvatarFromServer(session.hasAvatar)
                _ui.update {
                    it.copy(
                        session = session,
                        baseUrl = store.baseUrl,
                        tab = 0,
                        busy = false,
                        message = "登录成功",
                    )
                }
                // Stats and apps load in separate coroutines after the session is in state, and
                // their failures go through handle().
                loadStats()
                loadApps()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * Registration without email verification: the email and code are passed as empty strings.
     */
    fun register(username: String, displayName: String, password: String, confirmPassword: String) {
        register(username, displayName, "", "", password, confirmPassword)
    }

    fun register(
        username: String,
        displayName: String,
        email: String,
        emailCode: String,
        password: String,
        confirmPassword: String,
    ) {
        // Same busy guard and address handling as login.
        if (_ui.value.busy) return
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.baseUrl = _ui.value.baseUrl.trim()
                store.baseUrl = _ui.value.baseUrl.trim()
                // Passwords are sent as typed, while the other fields are trimmed.
                val session = api.register(
                    username.trim(),
                    displayName.trim(),
                    email.trim(),
                    emailCode.trim(),
                    password,
                    confirmPassword,
                )
                syncAvatarFromServer(session.hasAvatar)
                _ui.update {
                    it.copy(
                        session = session,
                        baseUrl = store.baseUrl,
                        tab = 0,
                        busy = false,
                        message = "注册成功",
                    )
                }
                loadStats()
                loadApps()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * Runs whether or not busy is set, and a server failure never stops the local sign-out.
     */
    fun logout() {
        viewModelScope.launch {
            // A failed server-side logout still clears the local session.
            try {
                api.logout()
            } catch (e: Exception) {
            }
            store.clearSession()
            // Replaces the whole state, not a copy. Only baseUrl is carried over, so apps, cards,
            // tab, avatarPath and all other fields return to AuthorUiState's defaults.
            _ui.update { AuthorUiState(booting = false, baseUrl = store.baseUrl) }
        }
    }

    /**
     * Copies the picked image into app storage on the IO dispatcher. MutableStateFlow.update is
     * atomic, so updating state from this thread is allowed.
     */
    fun saveAvatar(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val context = getApplication<Application>()
                val oldPath = store.avatarPath
                // The timestamp gives each save a new file name, so the previous file can be
                // deleted afterwards without overwriting the one being shown.
                val out = File(context.filesDir, "author_avatar_${System.currentTimeMillis()}.png")
                // If the resolver returns a null stream, no file is written, the exists() check
                // below fails, and state stays unchanged without an error.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(out).use { output -> input.copyTo(output) }
                }
                if (out.exists()) {
                    store.avatarPath = out.absolutePath
                    _ui.update { it.copy(avatarPath = out.absolutePath, message = "头像已更新") }
                    // The local avatar is already switched before this point, so a failed upload
                    // is swallowed and the new image still shows.
                    runCatching { api.uploadAvatar(out) }
                    // The old file is deleted only after the store points at the new one, so the
                    // stored path never names a missing file.
                    if (oldPath.isNotBlank() && oldPath != out.absolutePath) runCatching { File(oldPath).delete() }
                }
            } catch (error: Exception) {
                _ui.update { it.copy(error = friendly(error)) }
            }
        }
    }

    /**
     * Adopts a file that has already been written. The store, UI and old-file cleanup happen
     * synchronously on the caller's thread, and only the upload goes to IO, where its errors are
     * ignored.
     */
    fun applyAvatarFile(path: String) {
        if (path.isBlank()) return
        val oldPath = store.avatarPath
        store.avatarPath = path
        _ui.update { it.copy(avatarPath = path, message = "头像已更新") }
        if (oldPath.isNotBlank() && oldPath != path) runCatching { File(oldPath).delete() }
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { api.uploadAvatar(File(path)) }
        }
    }

    /**
     * Does nothing when the server reports no avatar. Otherwise it downloads in the background and
     * replaces the local avatar only on a non-empty result.
     */
    private fun syncAvatarFromServer(hasAvatar: Boolean) {
        if (!hasAvatar) return
        viewModelScope.launch(Dispatchers.IO) {
            val context = getApplication<Application>()
            val token = System.currentTimeMillis()
            // Both names share one timestamp. The download goes to .tmp and becomes .png only when
            // complete, so the store never points at a partial file.
            val tmpFile = File(context.filesDir, "server_avatar_$token.tmp")
            val out = File(context.filesDir, "server_avatar_$token.png")
            val downloaded = runCatching { api.downloadAvatar(tmpFile) }.getOrDefault(false)
            // A failed, missing or zero-length download removes the temp file and keeps the
            // current avatar.
            if (!downloaded || !tmpFile.exists() || tmpFile.length() <= 0L) {
                tmpFile.delete()
                return@launch
            }
            // renameTo can fail, for example when the target exists. In that case the bytes are
            // copied over the target and the temp file is removed.
            if (!tmpFile.renameTo(out)) {
                tmpFile.copyTo(out, overwrite = true)
                tmpFile.delete()
            }
            val oldPath = store.avatarPath
            store.avatarPath = out.absolutePath
            _ui.update { it.copy(avatarPath = out.absolutePath) }
            // Only previously downloaded server avatars are cleaned up
            if (oldPath.isNotBlank() && oldPath != out.absolutePath && oldPath.contains("server_avatar_")) {
                runCatching { File(oldPath).delete() }
            }
        }
    }

    /** 保存作者资料（昵称）。 */
    fun updateDisplayName(displayName: String) {
        // Stores the name returned by the server rather than the argument, which is passed
        // untrimmed.
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                val name = api.updateDisplayName(displayName)
                _ui.update { old ->
                    old.copy(busy = false, session = old.session?.copy(displayName = name), message = "账户名称已更新")
                }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /** 修改密码；两参版本以空的邮箱验证码调用。 */
    fun changePassword(currentPassword: String, newPassword: String) = changePassword(currentPassword, newPassword, "")

    /**
     * Both passwords are sent untrimmed, and only the email code is trimmed.
     */
    fun changePassword(currentPassword: String, newPassword: String, emailCode: String) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.changePassword(currentPassword, newPassword, emailCode.trim())
                _ui.update { it.copy(busy = false, message = "密码修改成功") }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /** 请求打开消息通知：切换页签并置位打开信号。 */
    fun requestNotices() {
        // Unlike setTab, this skips the session check and starts no load. openNotices acts as a
        // one-shot signal until consumeNoticesOpen clears it.
        _ui.update { it.copy(tab = 6, openNotices = true) }
    }

    /** 通知列表打开后清除信号，避免重复打开。 */
    fun consumeNoticesOpen() {
        _ui.update { it.copy(openNotices = false) }
    }

    /** 加载指定月份的签到汇总。 */
    fun loadCheckin(month: String = "") {
        // The month string is passed to the API as given, including the empty default.
        viewModelScope.launch {
            try {
                val c = api.checkin(month)
                _ui.update { it.copy(checkin = c) }
            } catch (e: Exception) {
                // Unlike the other actions, this leaves busy untouched and does not clear an
                // earlier error first.
                _ui.update { it.copy(error = friendly(e)) }
            }
        }
    }

    /**
     * Two calls run in sequence. If me() fails after signIn succeeded, neither checkin nor session
     * is updated and only the error appears.
     */
    fun signIn() {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                val s = api.signIn()
                // 签到后重新拉取账户资料
                val me = api.me()
                // The message depends on s.signedToday from the server response, and session is
                // replaced by the freshly fetched profile.
                _ui.update { it.copy(busy = false, checkin = s, session = me,
                    message = if (s.signedToday) "签到成功" else "今天已签到") }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * The session is replaced wholesale by the one the server returns, so balances shown from it
     * refresh together.
     */
    fun redeemPoints() {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                val session = api.redeemPoints()
                _ui.update { it.copy(busy = false, session = session, message = "兑换成功，获得 15 卡密额度") }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * Runs silently: any failure, including a missing package entry, is swallowed and no update
     * prompt appears.
     */
    fun checkClientVersion() {
        viewModelScope.launch {
            try {
                val remote = api.clientVersion()
                val app = getApplication<Application>()
                // A null versionName is compared as "1.0".
                val current = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: "1.0"
                // updateInfo is set only when the remote version is strictly newer, so equal
                // versions leave any earlier value in place.
                if (versionNewer(remote.version, current)) _ui.update { it.copy(updateInfo = remote) }
            } catch (_: Exception) {}
        }
    }

    fun dismissUpdate() = _ui.update { it.copy(updateInfo = null) }

    /**
     * Errors are ignored so a failed notice fetch never blocks startup.
     */
    fun loadStartupNotice() {
        viewModelScope.launch {
            try {
                val notices = api.notices()
                // The newest unread notice is shown at startup.
                val startup = notices.filter { !it.read }.maxByOrNull { it.id }
                // The unread count is written into the session only when one exists, but the
                // notices list and startupNotice are set either way.
                _ui.update { state -> state.copy(session = state.session?.copy(unreadNotices = notices.count { !it.read }), notices = notices, startupNotice = startup) }
            } catch (_: Exception) {}
        }
    }

    /**
     * Captures the notice before clearing it, so the id is still available to mark it read.
     */
    fun dismissStartupNotice() {
        val notice = _ui.value.startupNotice
        _ui.update { it.copy(startupNotice = null) }
        // readNotices reloads the list on success, which also refreshes the unread count.
        if (notice != null) readNotices(notice.id)
    }

    /**
     * Compares dotted versions numerically, field by field, padding the shorter one with zeros.
     * Example: "1.2.10" vs "1.2.9" gives [1,2,10] vs [1,2,9], and 10 > 9 returns true. "1.2" vs
     * "1.2.0" ties everywhere and returns false.
     */
    private fun versionNewer(remote: String, current: String): Boolean {
        // A field that is not a plain integer counts as 0. Example: "1.3-beta" parses as [1,0], so
        // compared with "1.2" it is not newer. An empty string parses as [0].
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

    /**
     * Replaces the list and recomputes the session's unread count from it, and does not touch
     * busy.
     */
    fun loadNotices() {
        viewModelScope.launch {
            try {
                val notices = api.notices()
                _ui.update { it.copy(notices = notices, session = it.session?.copy(unreadNotices = notices.count { n -> !n.read })) }
            } catch (e: Exception) {
                _ui.update { it.copy(error = friendly(e)) }
            }
        }
    }

    /**
     * The list is reloaded only after the server accepts the read mark. A failure shows an error
     * and keeps the current list.
     */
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

    /**
     * The guard prevents overlapping refreshes. A tab outside 0 to 4 only toggles the flag.
     */
    fun refresh() {
        if (_ui.value.refreshing) return
        _ui.update { it.copy(refreshing = true) }
        when (_ui.value.tab) {
            0 -> loadStats()
            1 -> loadApps()
            2 -> loadCards()
            3 -> loadDevices()
            4 -> loadLogs()
        }
        // Clear the refreshing flag after a fixed delay
        viewModelScope.launch {
            delay(700)
            _ui.update { it.copy(refreshing = false) }
        }
    }

    fun saveBaseUrl(value: String) {
        // Surrounding spaces and every trailing slash are removed, so a value ending in "//" loses
        // both.
        val clean = value.trim().trimEnd('/')
        if (!clean.startsWith("https://") && !clean.startsWith("http://")) {
            _ui.update { it.copy(error = "服务器地址必须以 http:// 或 https:// 开头") }
            return
        }
        store.baseUrl = clean
        api.baseUrl = clean
        _ui.update { it.copy(baseUrl = clean, message = "服务器地址已保存") }
    }

    /**
     * Direct pass-through for callers that await a result. Exceptions reach the caller and state
     * is not changed.
     */
    suspend fun appDetail(id: Int): AuthorApp = api.app(id)

    /**
     * Loads the detail, then its announcements and variables in sequence. They are keyed by
     * detail.appId, the string id, not the numeric app.id.
     */
    fun openAppDetail(app: AuthorApp) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                val detail = api.app(app.id)
                val notices = api.announcements(detail.appId)
                val variables = api.variables(detail.appId)
                // All three detail fields are set together only when every call succeeded. Any
                // failure leaves the previous detail in place.
                _ui.update {
                    it.copy(
                        selectedAppDetail = detail,
                        detailAnnouncements = notices,
                        detailVariables = variables,
                        busy = false
                    )
                }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * Clears the detail and its two lists, but leaves cards and selectedAppId as they are.
     */
    fun closeAppDetail() {
        _ui.update {
            it.copy(
                selectedAppDetail = null,
                detailAnnouncements = emptyList(),
                detailVariables = emptyList()
            )
        }
    }

    /**
     * Only name and version are sent. The server's returned app replaces both the matching list
     * entry and the open detail.
     */
    fun updateAppInfo(appId: Int, name: String, version: String) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                val updated = api.updateApp(appId, mapOf("name" to name, "version" to version))
                _ui.update {
                    it.copy(
                        apps = it.apps.map { app -> if (app.id == updated.id) updated else app },
                        selectedAppDetail = updated,
                        busy = false,
                        message = "应用信息已保存"
                    )
                }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * confirmName is sent unchanged and untrimmed, so the comparison, if any, happens on the
     * server.
     */
    fun deleteApp(appId: Int, confirmName: String) { viewModelScope.launch {
        // Deleting clears the active app and its cards and variables before the list and stats are
        // reloaded. Any failure resets busy and keeps the current state, with the error shown.
        _ui.update { it.copy(busy = true, error = null) }; try { api.deleteApp(appId, confirmName); _ui.update { it.copy(busy = false, selectedAppDetail = null, cards = emptyList(), detailVariables = emptyList(), message = "应用已删除") }; loadApps(); loadStats() } catch (e: Exception) { _ui.update { it.copy(busy = false, error = friendly(e)) } }
    } }
    /**
     * After saving, the variables are re-fetched. If that reload fails, the error is shown even
     * though the save went through.
     */
    fun saveVariable(appId: String, key: String, value: String, note: String) { viewModelScope.launch { _ui.update { it.copy(busy = true, error = null) }; try { api.saveVariable(appId, key, value, note); val variables = api.variables(appId); _ui.update { it.copy(busy = false, detailVariables = variables, message = "变量已保存") } } catch (e: Exception) { _ui.update { it.copy(busy = false, error = friendly(e)) } } } }
    /**
     * The variable is deleted by its id alone. appId is used only to reload the list afterwards.
     */
    fun deleteVariable(appId: String, id: Int) { viewModelScope.launch { _ui.update { it.copy(busy = true, error = null) }; try { api.deleteVariable(id); val variables = api.variables(appId); _ui.update { it.copy(busy = false, detailVariables = variables, message = "变量已删除") } } catch (e: Exception) { _ui.update { it.copy(busy = false, error = friendly(e)) } } } }
    /**
     * The rotate call's result is unused, and the app is re-fetched so the list entry and the open
     * detail both show the new state.
     */
    fun rotateSecret(appId: Int) { viewModelScope.launch { _ui.update { it.copy(busy = true, error = null) }; try { api.rotateSecret(appId); val fresh = api.app(appId); _ui.update { state -> state.copy(busy = false, apps = state.apps.map { if (it.id == fresh.id) fresh else it }, selectedAppDetail = fresh, message = "App Secret 已更换，请更新所有客户端") } } catch (e: Exception) { _ui.update { it.copy(busy = false, error = friendly(e)) } } } }

    // Each action marks the state as loading, calls the API, reloads the app detail and
    // writes it back; a failure clears the loading flag and shows a friendly error.
    fun setSecret(appId: Int, secret: String) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                // The secret is sent exactly as passed, without trimming.
                api.setSecret(appId, secret)
                val updated = api.app(appId)
                _ui.update { it.copy(selectedAppDetail = updated, apps = it.apps.map { app -> if (app.id == updated.id) updated else app }, busy = false, message = "App Secret 已更新，请同步所有客户端") }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun rotateTransportKey(appId: Int) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.rotateTransportKey(appId)
                val updated = api.app(appId)
                // Only selectedAppDetail is replaced here. The apps list keeps its entry until the
                // next loadApps.
                _ui.update { it.copy(selectedAppDetail = updated, busy = false, message = "传输公钥已更换，旧 key_id 有 24 小时过渡期") }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun setWrapEnabled(appId: Int, enabled: Boolean) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                // enabled is sent through setWrapKey, and the message reflects the requested
                // value, not anything read from the refreshed app.
                api.setWrapKey(appId, enabled)
                val updated = api.app(appId)
                _ui.update { it.copy(selectedAppDetail = updated, apps = it.apps.map { app -> if (app.id == updated.id) updated else app }, busy = false, message = if (enabled) "接口响应加密已开启" else "接口响应加密已关闭") }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun rotateWrapKey(appId: Int) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.rotateWrapKey(appId)
                val refreshed = api.app(appId)
                // Only the list entry with a matching id is replaced. If none matches, the list
                // stays as it is, while selectedAppDetail still becomes the refreshed app.
                _ui.update {
                    it.copy(
                        busy = false,
                        apps = it.apps.map { app -> if (app.id == refreshed.id) refreshed else app },
                        selectedAppDetail = refreshed,
                        message = "接口包装密钥已更换",
                    )
                }
            } catch (e: Exception) {
                // On failure, apps, selectedAppDetail and message are left as they were. Only busy
                // is reset and error is set.
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * The fields map is forwarded unchanged, and the server's returned app becomes the list entry
     * and the detail.
     */
    fun saveAppSettings(appId: Int, fields: Map<String, Any?>) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                val updated = api.updateApp(appId, fields)
                _ui.update {
                    it.copy(
                        busy = false,
                        apps = it.apps.map { app -> if (app.id == updated.id) updated else app },
                        selectedAppDetail = updated,
                        message = "应用设置已保存",
                    )
                }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun saveAnnouncement(
        announcement: AnnouncementItem?,
        appId: String,
        title: String,
        content: String,
        level: String,
        active: Boolean,
    ) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                // announcement?.id is null when no existing item is passed. After saving, the
                // announcements for appId are re-fetched.
                api.saveAnnouncement(announcement?.id, appId, title, content, level, active)
                val refreshed = api.announcements(appId)
                _ui.update { it.copy(busy = false, detailAnnouncements = refreshed, message = "公告已保存") }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun deleteAnnouncement(appId: String, id: Int) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                // The item is deleted by id alone. appId only selects which list to reload.
                api.deleteAnnouncement(id)
                val announcements = api.announcements(appId)
                _ui.update { it.copy(detailAnnouncements = announcements, busy = false, message = "公告已删除") }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * Busy-guarded like login. The list is reloaded rather than having the returned app inserted
     * locally.
     */
    fun createApp(name: String, maxDevices: Int, bindDevice: Boolean) {
        if (_ui.value.busy) return
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                val app = api.createApp(name, maxDevices, bindDevice)
                _ui.update { it.copy(busy = false, message = "应用 ${app.name} 已创建") }
                loadApps()
                loadStats()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * All card options are forwarded unchanged. maxDevices may be null and is passed through as
     * null.
     */
    fun generateCards(appId: String, kind: String, durationDays: Int, totalCount: Int, quantity: Int, maxDevices: Int?, note: String, cardLength: Int, cardPrefix: String, cardCharset: String, customCard: String, cardLevel: Int) {
        if (_ui.value.busy) return
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                val keys = api.generateCards(appId, kind, durationDays, totalCount, quantity, maxDevices, note, cardLength, cardPrefix, cardCharset, customCard, cardLevel)
                // Every generated key is listed one per line in the notice and kept in
                // generatedKeys. selectedAppId moves to the app the cards belong to.
                _ui.update { it.copy(selectedAppId = appId, busy = false, message = "已生成 ${keys.size} 张卡密\n${keys.joinToString("\n")}", generatedKeys = keys) }
                loadCards()
                loadStats()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * The message compares status with "banned" exactly. Any other value gets the generic status
     * message.
     */
    fun setCardStatus(card: CardItem, status: String) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.setCardStatus(card.id, status)
                _ui.update {
                    it.copy(
                        busy = false,
                        message = if (status == "banned") "卡密已封禁" else "卡密状态已更新",
                    )
                }
                loadCards()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun setCardBindDevice(card: CardItem, enabled: Boolean) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.setCardBindDevice(card.id, enabled)
                // The message reflects the requested enabled value. Cards are then reloaded to
                // show the server's state.
                _ui.update { it.copy(busy = false, message = "已${if (enabled) "开启" else "关闭"}设备验证") }
                loadCards()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun setCardNote(card: CardItem, note: String) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                // The note is sent untrimmed, and the card list is reloaded rather than patched
                // locally.
                api.setCardNote(card.id, note)
                _ui.update { it.copy(busy = false, message = "备注已保存") }
                loadCards()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    /**
     * Unlike the mutations, this neither sets busy nor clears error. A failure only sets
     * error and keeps the previous batches.
     */
    fun loadBatches(appId: String?) {
        viewModelScope.launch {
            try {
                val rows = api.fetchBatches(appId)
                _ui.update { it.copy(batches = rows) }
            }
            catch (e: Exception) { _ui.update { it.copy(error = friendly(e)) } }
        }
    }

    fun deleteBatch(appId: String, batchNo: String) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.deleteBatch(appId, batchNo)
                _ui.update { it.copy(busy = false, message = "批次已删除") }
                // Batches are reloaded for the appId argument, but loadCards uses selectedAppId
                // from state, which may be a different app.
                loadBatches(appId)
                loadCards()
                loadStats()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun deleteCard(card: CardItem) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                // Stats are reloaded along with cards because deleting a card changes the counts.
                api.deleteCard(card.id)
                _ui.update { it.copy(busy = false, message = "卡密已删除") }
                loadCards()
                loadStats()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun deleteCards(cardIds: List<Int>) {
        // An empty list sends no request and changes no state.
        if (cardIds.isEmpty()) return
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.deleteCards(cardIds)
                // The count is the list size as given, so duplicate ids are counted. For example,
                // [3, 3] reports 2.
                _ui.update { it.copy(busy = false, message = "已删除 ${cardIds.size} 张卡密") }
                loadCards(); loadStats()
            } catch (e: Exception) { _ui.update { it.copy(busy = false, error = friendly(e)) } }
        }
    }

    fun batchCardAction(cardIds: List<Int>, action: String) {
        if (cardIds.isEmpty()) return
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                // action is passed unchanged. The when below only chooses the message, and unknown
                // actions get the generic one.
                api.batchCardAction(cardIds, action)
                val msg = when (action) {
                    "delete" -> "已删除所选卡密"
                    "ban" -> "已封禁所选卡密"
                    "unban" -> "已解封所选卡密"
                    "unbind" -> "已解绑所选卡密的全部设备"
                    else -> "批量操作完成"
                }
                _ui.update { it.copy(busy = false, message = msg) }
                loadCards(); loadStats()
            } catch (e: Exception) { _ui.update { it.copy(busy = false, error = friendly(e)) } }
        }
    }

    fun resetCardDevices(card: CardItem) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                // Clears all device bindings of this card, then reloads cards and stats.
                api.resetCardDevices(card.id)
                _ui.update { it.copy(busy = false, message = "已解绑该卡全部设备") }
                loadCards(); loadStats()
            } catch (e: Exception) { _ui.update { it.copy(busy = false, error = friendly(e)) } }
        }
    }

    fun unbindDevice(device: DeviceItem) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.unbindDevice(device.id)
                // Unlike ban, unban and delete, unbinding also reloads stats.
                _ui.update { it.copy(busy = false, message = "设备已解绑") }
                loadDevices(); loadStats()
            } catch (e: Exception) { _ui.update { it.copy(busy = false, error = friendly(e)) } }
        }
    }

    // ==================== Devices ====================

    fun banDevice(device: DeviceItem) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                // Only the device list is reloaded after banning, and stats stay as they were.
                api.banDevice(device.id)
                _ui.update { it.copy(busy = false, message = "设备已封禁") }
                loadDevices()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun unbanDevice(device: DeviceItem) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.unbanDevice(device.id)
                _ui.update { it.copy(busy = false, message = "设备已解封") }
                loadDevices()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    fun deleteDevice(device: DeviceItem) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.deleteDevice(device.id)
                _ui.update { it.copy(busy = false, message = "设备已删除") }
                loadDevices()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    // ==================== Logs ====================

    fun setLogFilter(appId: String?, result: String?) {
        // loadLogs reads logAppId and logResult from state, so the filter must be written before
        // it is called.
        _ui.update { it.copy(logAppId = appId, logResult = result) }
        loadLogs()
    }

    fun clearLogs() {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                api.clearLogs()
                // The local log list is emptied directly instead of being reloaded from the
                // server.
                _ui.update { it.copy(busy = false, message = "日志已清空", logs = emptyList()) }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    // ==================== Errors ====================

    fun dismissMessage() { _ui.update { it.copy(message = null, generatedKeys = emptyList()) } }
    /**
     * Clears only error and leaves message and generatedKeys alone.
     */
    fun dismissError() { _ui.update { it.copy(error = null) } }

    /**
     * Restores a stored login. api.baseUrl is set before any request so me() reaches the saved
     * server.
     */
    private fun boot() {
        viewModelScope.launch {
            val base = store.baseUrl
            api.baseUrl = base
            val cookie = store.cookie
            // A blank cookie means there is no stored login, so me() is skipped and the UI leaves
            // booting with no session.
            if (cookie.isBlank()) {
                _ui.update { it.copy(booting = false, baseUrl = base) }
                return@launch
            }
            try {
                val session = api.me()
                _ui.update {
                    it.copy(booting = false, session = session, baseUrl = base)
                }
                syncAvatarFromServer(session.hasAvatar)
                loadStats()
                loadApps()
            } catch (e: Exception) {
                // Only an expired login wipes the stored session. Other failures, such as a
                // network error, keep the cookie so the next launch tries again.
                if (e is AuthorUnauthorizedException) {
                    store.clearSession()
                }
                // No error is shown on a failed boot, and the user simply lands signed out.
                _ui.update { it.copy(booting = false, baseUrl = base) }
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
                // appCount in the session is derived from the fetched list size, not from a
                // separate server field.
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
                // Fetches cards for selectedAppId as it is in state when this coroutine runs.
                val cards = api.fetchCards(_ui.value.selectedAppId)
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
                // The filters are read once, so a filter change during the request applies only to
                // the next load.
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
        // This branch stores the exception's raw message, so a null message leaves error null.
        // friendly() would use a fallback text instead.
        if (throwable is AuthorUnauthorizedException) {
            store.clearSession()
            _ui.update { it.copy(session = null, busy = false, error = throwable.message) }
            return
        }
        _ui.update { it.copy(busy = false, error = throwable.friendly()) }
    }

    /**
     * AuthorApiException maps a null message to an empty string. The other branches fall back to
     * fixed texts.
     */
    private fun Exception.friendly(): String = when (this) {
        is AuthorApiException -> message.orEmpty()
        is AuthorUnauthorizedException -> message ?: "登录已过期"
        else -> message ?: "操作失败"
    }

    /**
     * Opens the editor for the first device matching the predicate. With no match, editDevice
     * becomes null, which is the same as closed.
     */
    fun openEdit(match: (DeviceItem) -> Boolean) = _ui.update { it.copy(editDevice = it.devices.firstOrNull(match)) }

    fun closeEdit() = _ui.update { it.copy(editDevice = null) }

    /**
     * The note is sent untrimmed through the shared device-action flow.
     */
    fun saveDeviceNote(device: DeviceItem, note: String) = deviceAction("备注已保存") { api.setDeviceNote(device.id, note) }

    /**
     * Acts on a binding id, not a device id, and then reloads the device list like the other
     * device actions.
     */
    fun resetBindingCount(bindingId: Int) = deviceAction("使用次数已重置") { api.resetBindingCount(bindingId) }

    /**
     * Closes the editor as the request starts, so it stays closed whether the call succeeds or
     * fails.
     */
    private fun deviceAction(done: String, call: suspend () -> Unit) {
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null, editDevice = null) }
            try {
                call()
                _ui.update { it.copy(busy = false, message = done) }
                loadDevices()
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = friendly(e)) }
            }
        }
    }

    @JvmName("friendlyOf") private fun friendly(e: Exception) = e.friendly()
}
