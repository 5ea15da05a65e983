package com.obmetor.author

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AppsScreen(state: AuthorUiState, vm: AuthorViewModel) {
    val detail = state.selectedAppDetail
    if (detail != null) return AppDetailScreen(state, detail, vm)
    val showNew = remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("我的应用 ${state.session?.appCount ?: state.apps.size}/${state.session?.appLimit ?: 0}", Modifier.weight(1f), color = AegisText, fontWeight = FontWeight.Bold)
                Button(onClick = { showNew.value = true }) { Text("新建应用") }
            }
        }
        items(state.apps.size) { index ->
            val app = state.apps[index]
            SettingsCard(Modifier.clickable { vm.openAppDetail(app) }) {
                Column(Modifier.padding(14.dp)) {
                    Text(app.name, color = AegisText, fontWeight = FontWeight.Bold)
                    Text("AppID ${app.appId}  ·  v${app.version}  ·  ${if (app.active) "运行中" else app.status}", color = AegisMuted, fontSize = 11.sp)
                    Text("卡密 ${app.cardCount}  ·  设备 ${app.deviceCount}  ·  最多 ${app.maxDevices} 台", color = AegisMuted, fontSize = 11.sp)
                }
            }
        }
    }
    if (showNew.value) NewAppDialog(showNew) { name, maxDevices, bindDevice -> showNew.value = false; vm.createApp(name, maxDevices, bindDevice) }
}

@Composable
fun NewAppDialog(show: MutableState<Boolean>, onCreate: (String, Int, Boolean) -> Unit) {
    val name = remember { mutableStateOf("") }
    val maxDevices = remember { mutableStateOf("1") }
    val bindDevice = remember { mutableStateOf(true) }
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text("新建应用") },
        text = {
            Column {
                OutlinedTextField(name.value, NameChangeHandler(name), label = { Text("应用名称") }, singleLine = true)
                OutlinedTextField(maxDevices.value, NewAppDialogMaxDevicesFilter(maxDevices), label = { Text("最多设备数") }, singleLine = true)
                SwitchRow("绑定设备", bindDevice.value, NewAppDialogBindDeviceToggle(bindDevice))
            }
        },
        confirmButton = { TextButton(onClick = CreateAppAction(onCreate, name, maxDevices, bindDevice), enabled = name.value.isNotBlank()) { Text("创建") } },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text("取消") } },
    )
}

@Composable
fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = AegisText, fontSize = 13.sp)
        Switch(checked, onChange)
    }
}

@Composable
fun Field(state: MutableState<String>, label: String, onChange: (String) -> Unit = { state.value = it }) =
    OutlinedTextField(state.value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)

@Composable
fun Section(title: String, content: @Composable ColumnScope.() -> Unit) = SettingsCard {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = AegisText, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
fun AppDetailScreen(state: AuthorUiState, app: AuthorApp, vm: AuthorViewModel) {
    val showManual = remember { mutableStateOf(false) }
    if (showManual.value) return ManualScreen(app, showManual)
    val name = remember(app) { mutableStateOf(app.name) }
    val version = remember(app) { mutableStateOf(app.version) }
    val secret = remember(app) { mutableStateOf("") }
    val deleteName = remember { mutableStateOf<String?>(null) }
    val editAnnouncement = remember { mutableStateOf<AnnouncementItem?>(null) }
    val newAnnouncement = remember { mutableStateOf(false) }
    val editVariable = remember { mutableStateOf<VariableItem?>(null) }
    val newVariable = remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = vm::closeAppDetail) { Text("‹ 返回") }
                Text(app.name, Modifier.weight(1f), color = AegisText, fontWeight = FontWeight.Bold)
                TextButton(onClick = { showManual.value = true }) { Text("对接文档") }
            }
        }
        item {
            Section("基本信息") {
                Text("AppID ${app.appId}", color = AegisMuted, fontSize = 12.sp)
                Field(name, "应用名称")
                Field(version, "版本")
                Button(onClick = { vm.updateAppInfo(app.id, name.value.trim(), version.value.trim()) }) { Text("保存") }
            }
        }
        item {
            Section("密钥") {
                Text("App Secret ${app.secret ?: "—"}", color = AegisTextSecondary, fontSize = 12.sp)
                Text("传输公钥 ${app.publicKeyId ?: "—"}", color = AegisTextSecondary, fontSize = 12.sp)
                Text("包装密钥 ${app.wrapKeyId ?: "—"}", color = AegisTextSecondary, fontSize = 12.sp)
                Row {
                    TextButton(onClick = { vm.rotateSecret(app.id) }) { Text("更换 Secret") }
                    TextButton(onClick = { vm.rotateTransportKey(app.id) }) { Text("更换公钥") }
                    TextButton(onClick = { vm.rotateWrapKey(app.id) }) { Text("更换包装密钥") }
                }
                Field(secret, "自定义 Secret（至少 16 位）")
                TextButton(onClick = { vm.setSecret(app.id, secret.value.trim()) }) { Text("设置 Secret") }
                SwitchRow("接口响应加密", app.wrapEnabled) { vm.setWrapEnabled(app.id, it) }
            }
        }
        item { CardSettings(vm, app) }
        item { UpdateSettings(vm, app) }
        item {
            Section("公告") {
                state.detailAnnouncements.forEach { notice ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${notice.title}${if (notice.active) "" else "（停用）"}", Modifier.weight(1f), color = AegisText, fontSize = 13.sp)
                        TextButton(onClick = { editAnnouncement.value = notice }) { Text("编辑") }
                        TextButton(onClick = { vm.deleteAnnouncement(app.appId, notice.id) }) { Text("删除", color = AegisError) }
                    }
                }
                TextButton(onClick = { newAnnouncement.value = true }) { Text("新建公告") }
            }
        }
        item {
            Section("云变量") {
                state.detailVariables.forEach { variable ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${variable.key} = ${variable.value}", Modifier.weight(1f), color = AegisText, fontSize = 13.sp)
                        TextButton(onClick = { editVariable.value = variable }) { Text("编辑") }
                        TextButton(onClick = { vm.deleteVariable(app.appId, variable.id) }) { Text("删除", color = AegisError) }
                    }
                }
                TextButton(onClick = { newVariable.value = true }) { Text("新建变量") }
            }
        }
        item { TextButton(onClick = { deleteName.value = "" }, Modifier.fillMaxWidth()) { Text("删除应用", color = AegisError) } }
    }
    if (newAnnouncement.value || editAnnouncement.value != null) {
        val current = editAnnouncement.value
        val close = { newAnnouncement.value = false; editAnnouncement.value = null }
        val title = remember(current) { mutableStateOf(current?.title.orEmpty()) }
        val content = remember(current) { mutableStateOf(current?.content.orEmpty()) }
        val active = remember(current) { mutableStateOf(current?.active ?: true) }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(if (current == null) "新建公告" else "编辑公告") },
            text = { Column { Field(title, "标题"); Field(content, "内容"); SwitchRow("启用", active.value) { active.value = it } } },
            confirmButton = { TextButton(onClick = { vm.saveAnnouncement(current, app.appId, title.value.trim(), content.value.trim(), current?.level ?: "info", active.value); close() }) { Text("保存") } },
            dismissButton = { TextButton(onClick = close) { Text("取消") } },
        )
    }
    if (newVariable.value || editVariable.value != null) {
        VariableEditorDialog(vm, app, editVariable.value) { newVariable.value = false; editVariable.value = null }
    }
    deleteName.value?.let { typed ->
        AlertDialog(
            onDismissRequest = { deleteName.value = null },
            title = { Text("删除应用") },
            text = { Column { Text("请输入应用名称 ${app.name} 以确认删除"); OutlinedTextField(typed, { deleteName.value = it }, singleLine = true) } },
            confirmButton = { TextButton(onClick = { deleteName.value = null; vm.deleteApp(app.id, typed) }, enabled = typed == app.name) { Text("删除", color = AegisError) } },
            dismissButton = { TextButton(onClick = { deleteName.value = null }) { Text("取消") } },
        )
    }
}

@Composable
fun VariableEditorDialog(vm: AuthorViewModel, app: AuthorApp, variable: VariableItem?, onDismiss: () -> Unit) {
    val key = remember { mutableStateOf(variable?.key.orEmpty()) }
    val value = remember { mutableStateOf(variable?.value.orEmpty()) }
    val note = remember { mutableStateOf(variable?.note.orEmpty()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (variable == null) "新建变量" else "编辑变量") },
        text = {
            Column {
                Field(key, "变量名（字母）", VariableEditorDialogKeyChanged(key))
                Field(value, "变量值", VariableEditorDialogValueChanged(value))
                Field(note, "备注", VariableEditorDialogNoteChanged(note))
            }
        },
        confirmButton = { TextButton(onClick = VariableEditorDialogSave(vm, app, onDismiss, key, value, note), enabled = key.value.isNotBlank()) { Text("保存") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

@Composable
fun CardSettings(vm: AuthorViewModel, app: AuthorApp) {
    // Typed values outlive scrolling, and saving the other section; new values from the server replace them.
    val saved = with(app) { listOf(id, maxDevices, unbindCooldownHours, heartbeatInterval, heartbeatEnabled, deviceMode, selfUnbind, webUnbind, pauseOnCardBan, pauseOnAppDisabled) }
    val maxDevices = rememberSaveable(saved) { mutableStateOf(app.maxDevices.toString()) }
    val cooldown = rememberSaveable(saved) { mutableStateOf(app.unbindCooldownHours.toString()) }
    val heartbeat = rememberSaveable(saved) { mutableStateOf(app.heartbeatInterval.toString()) }
    val heartbeatEnabled = rememberSaveable(saved) { mutableStateOf(app.heartbeatEnabled) }
    val deviceMode = rememberSaveable(saved) { mutableStateOf(app.deviceMode) }
    val selfUnbind = rememberSaveable(saved) { mutableStateOf(app.selfUnbind) }
    val webUnbind = rememberSaveable(saved) { mutableStateOf(app.webUnbind) }
    val pauseBan = rememberSaveable(saved) { mutableStateOf(app.pauseOnCardBan) }
    val pauseDisabled = rememberSaveable(saved) { mutableStateOf(app.pauseOnAppDisabled) }
    Section("卡密与设备") {
        Field(maxDevices, "最多设备数", CardSettingsMaxDevicesFilter(maxDevices))
        Field(cooldown, "解绑冷却（小时）") { cooldown.value = it.filter(Char::isDigit) }
        Field(heartbeat, "心跳间隔（秒）", CardSettingsHeartbeatFilter(heartbeat))
        SwitchRow("启用心跳", heartbeatEnabled.value, CardSettingsHeartbeatEnabledHandler(heartbeatEnabled))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("设备模式", Modifier.weight(1f), color = AegisText, fontSize = 13.sp)
            TextButton(onClick = CardSettingsDeviceModeOriginalAction(deviceMode)) { Text("原设备", fontWeight = if (deviceMode.value == "original") FontWeight.Bold else FontWeight.Normal) }
            TextButton(onClick = CardSettingsDeviceModeAnyAction(deviceMode)) { Text("任意设备", fontWeight = if (deviceMode.value == "any") FontWeight.Bold else FontWeight.Normal) }
        }
        SwitchRow("允许自助解绑", selfUnbind.value, CardSettingsSelfUnbindHandler(selfUnbind))
        SwitchRow("允许网页解绑", webUnbind.value, CardSettingsWebUnbindHandler(webUnbind))
        SwitchRow("卡密封禁时暂停", pauseBan.value, CardSettingsPauseBanHandler(pauseBan))
        SwitchRow("应用停用时暂停", pauseDisabled.value, CardSettingsPauseDisabledHandler(pauseDisabled))
        Button(onClick = CardSettingsSaveAction(vm, app, maxDevices, cooldown, heartbeat, heartbeatEnabled, deviceMode, selfUnbind, webUnbind, pauseBan, pauseDisabled)) { Text("保存设置") }
    }
}

@Composable
fun UpdateSettings(vm: AuthorViewModel, app: AuthorApp) {
    val saved = with(app) { listOf(id, forceUpdate, updateVersion, updateUrl, updateNote) }
    val force = rememberSaveable(saved) { mutableStateOf(app.forceUpdate) }
    val version = rememberSaveable(saved) { mutableStateOf(app.updateVersion) }
    val url = rememberSaveable(saved) { mutableStateOf(app.updateUrl) }
    val note = rememberSaveable(saved) { mutableStateOf(app.updateNote) }
    Section("更新设置") {
        SwitchRow("强制更新", force.value, UpdateSettingsForceChanged(force))
        Field(version, "最新版本", UpdateSettingsVersionChanged(version))
        Field(url, "下载地址", UpdateSettingsUrlChanged(url))
        Field(note, "更新说明", UpdateSettingsNoteChanged(note))
        Button(onClick = UpdateSettingsSave(vm, app, force, version, url, note)) { Text("保存更新设置") }
    }
}
