/*
 * Renders one device's card: a column of its card mask, IP, device code, bind time and status,
 * beside a "⋯" button with an action menu. The shared actionDevice state records whose menu is
 * open. The button sets it, and every menu action or dismissal clears it to null. Which menu items
 * appear depends on the device's status and flags. Edit, reset, ban/unban and unbind call the view
 * model directly, while delete only stores the device in deleteDevice for whoever holds that
 * state.
 */
package com.obmetor.author

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 设备卡片内容：左侧设备信息，右侧操作菜单 */
@Composable
internal fun ColumnScope.deviceCardContent(
    device: DeviceItem,
    actionDevice: MutableState<DeviceItem?>,
    vm: AuthorViewModel,
    deleteDevice: MutableState<DeviceItem?>
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // Weight 1f gives the text column all width the button does not take, keeping the
            // button at the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                // A null cardMask or IP shows a dash instead of the word null.
                Text(
                    "卡密  ${device.cardMask ?: "—"}",
                    color = AegisText,
                    fontSize = 12.sp,
                )
                Text(
                    "设备IP  ${device.ip ?: "—"}",
                    color = AegisMuted,
                    fontSize = 11.sp,
                )
                Text(
                    "设备码  ${device.deviceId}",
                    color = AegisText,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                )
                // Replacing T and keeping 16 characters turns an ISO-style timestamp into
                // "yyyy-MM-dd HH:mm", dropping seconds and zone; null gives a dash.
                Text(
                    "绑定时间  ${device.firstSeenAt?.replace('T', ' ')?.take(16) ?: "—"}",
                    color = AegisMuted,
                    fontSize = 11.sp,
                )
                // Known status codes get labels; any other value is shown raw.
                Text(
                    "状态  ${when (device.status) {
                        "active" -> "已绑定"
                        "banned" -> "已封禁"
                        "unbound" -> "未绑定"
                        else -> device.status
                    }}",
                    color = when {
                        // Only active is highlighted; banned, unbound and unknown statuses all
                        // share the muted color.
                        device.status == "active" -> AegisSuccess
                        else -> AegisMuted
                    },
                    fontSize = 11.sp,
                )
            }
            Box {
                // Because expansion compares ids, selecting this card also closes any other card's
                // open menu that reads the same state.
                IconButton(onClick = { actionDevice.value = device }) {
                    Text("⋯", color = AegisPrimary, fontSize = 16.sp)
                }
                // 仅当前选中的设备展开菜单
                val expanded = actionDevice.value?.id == device.id
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { actionDevice.value = null },
                ) {
                    // The menu is closed before openEdit runs, and the predicate matches on
                    // deviceId rather than id.
                    if (device.status == "active") {
                        DropdownMenuItem(
                            text = { Text("修改备注", color = AegisText) },
                            onClick = {
                                actionDevice.value = null
                                vm.openEdit { it.deviceId == device.deviceId }
                            },
                        )
                    }
                    // Resetting goes by bindingId, so it is offered only when hasCard is set.
                    if (device.hasCard) {
                        DropdownMenuItem(
                            text = { Text("重置次数", color = AegisText) },
                            onClick = { vm.resetBindingCount(device.bindingId); actionDevice.value = null },
                        )
                    }
                    if (device.canBan) {
                        // The current ban state picks unban or ban, and the label shows the
                        // opposite action.
                        val isBanned = device.status == "banned"
                        DropdownMenuItem(
                            text = { Text(if (isBanned) "解封" else "封禁", color = if (isBanned) AegisSuccess else AegisError) },
                            onClick = { if (isBanned) vm.unbanDevice(device) else vm.banDevice(device); actionDevice.value = null },
                        )
                    }
                    // Unbinding is gated by its own flag, independent of status.
                    if (device.canUnbind) {
                        DropdownMenuItem(
                            text = { Text("解绑", color = AegisTextSecondary) },
                            onClick = { vm.unbindDevice(device); actionDevice.value = null },
                        )
                    }
                    // Delete is offered for every device whatever its status or flags, and calls
                    // nothing on the view model itself.
                    DropdownMenuItem(
                        text = { Text("删除", color = AegisError) },
                        onClick = {
                            deleteDevice.value = device
                            actionDevice.value = null
                        },
                    )
                }
            }
        }
    }
}
