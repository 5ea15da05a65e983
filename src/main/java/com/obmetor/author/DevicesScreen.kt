package com.obmetor.author

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun DevicesScreen(state: AuthorUiState, vm: AuthorViewModel) {
    val actionDevice = remember { mutableStateOf<DeviceItem?>(null) }
    val deleteDevice = remember { mutableStateOf<DeviceItem?>(null) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("共 ${state.devices.size} 台设备", color = AegisMuted, fontSize = 12.sp) }
        items(state.devices.size) { index ->
            val device = state.devices[index]
            SettingsCard {
                deviceCardContent(device, actionDevice, vm, deleteDevice)
                device.note?.takeIf { it.isNotBlank() }?.let { Text("备注  $it", Modifier.padding(start = 14.dp, bottom = 10.dp), color = AegisMuted, fontSize = 11.sp) }
            }
        }
    }
    state.editDevice?.let { device -> NoteDialog(device.note.orEmpty(), { vm.saveDeviceNote(device, it); vm.closeEdit(); actionDevice.value = null }) { vm.closeEdit(); actionDevice.value = null } }
    deleteDevice.value?.let { device ->
        AlertDialog(
            onDismissRequest = { deleteDevice.value = null },
            title = { Text("删除设备") },
            text = { Text("确定删除设备 ${device.deviceId} 吗？") },
            confirmButton = { TextButton(onClick = { deleteDevice.value = null; vm.deleteDevice(device) }) { Text("删除", color = AegisError) } },
            dismissButton = { TextButton(onClick = { deleteDevice.value = null }) { Text("取消") } },
        )
    }
}

@Composable
fun LogsScreen(state: AuthorUiState, vm: AuthorViewModel) {
    val confirmClear = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp)) {
            (listOf<AuthorApp?>(null) + state.apps).forEach { app ->
                TextButton(onClick = { vm.setLogFilter(app?.appId, state.logResult) }) {
                    Text(app?.name ?: "全部应用", fontWeight = if (app?.appId == state.logAppId) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }
        Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            listOf(null to "全部", "ok" to "成功", "fail" to "失败").forEach { (result, label) ->
                TextButton(onClick = { vm.setLogFilter(state.logAppId, result) }) {
                    Text(label, fontWeight = if (result == state.logResult) FontWeight.Bold else FontWeight.Normal)
                }
            }
            Text("", Modifier.weight(1f))
            TextButton(onClick = { confirmClear.value = true }) { Text("清空日志", color = AegisError) }
        }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(state.logs.size) { index -> LogRow(state.logs[index]) }
        }
    }
    if (confirmClear.value) {
        AlertDialog(
            onDismissRequest = { confirmClear.value = false },
            title = { Text("清空日志") },
            text = { Text("确定清空全部应用的所有日志吗？此操作不受当前筛选限制。") },
            confirmButton = { TextButton(onClick = { confirmClear.value = false; vm.clearLogs() }) { Text("清空", color = AegisError) } },
            dismissButton = { TextButton(onClick = { confirmClear.value = false }) { Text("取消") } },
        )
    }
}

@Composable
fun LogRow(log: LogItem) {
    Column(Modifier.fillMaxWidth()) {
        Row {
            Text(log.action, Modifier.weight(1f), color = AegisText, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Text(if (log.ok) "成功" else "失败 ${log.code}", color = if (log.ok) AegisSuccess else AegisError, fontSize = 11.sp)
        }
        Text("${log.cardMask ?: "—"}  ${log.ip ?: ""}  ${log.createdAt.replace('T', ' ').take(16)}", color = AegisMuted, fontSize = 11.sp)
        log.message?.takeIf { it.isNotBlank() }?.let { Text(it, color = AegisMuted, fontSize = 11.sp) }
    }
}
