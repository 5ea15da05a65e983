/*
 * Account screens: the 我的 tab with points, redemption, the check-in calendar and notices, and the
 * settings page with display name, email, password and logout. Each dialog opens on a local
 * MutableState flag that is passed to the item composables and action objects, while the data it
 * displays comes from AuthorUiState and changes go to the view model. SettingsCard and MyMenuRow
 * give both screens the same card and row look, and AuthorAvatar loads the saved avatar file.
 */
package com.obmetor.author

import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * fillMaxWidth is chained after the caller's modifier, so callers can add clicks or padding while
 * every card still spans the full width.
 */
@Composable
fun SettingsCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) = Card(
    modifier = modifier.fillMaxWidth(),
    shape = RoundedCornerShape(12.dp),
    colors = CardDefaults.cardColors(containerColor = AegisSurface),
    border = BorderStroke(1.dp, AegisBorder),
    content = content,
)

@Composable
fun MyMenuRow(label: String, value: String, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row takes the tap, not only its text.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = AegisText, fontSize = 14.sp)
        Text("$value ›", color = AegisMuted, fontSize = 12.sp)
    }
}

/** The stored avatar image, or a tinted circle when none is saved. */
@Composable
fun AuthorAvatar(filePath: String, size: Dp, onClick: (() -> Unit)? = null, onAvatarChange: () -> Unit = {}) {
    // Decoded once per path; a blank path or a file that BitmapFactory cannot decode gives null
    // and the placeholder circle. The image is decoded at full size.
    val bitmap = remember(filePath) { filePath.takeIf { it.isNotBlank() }?.let { BitmapFactory.decodeFile(it) }?.asImageBitmap() }
    // onClick takes precedence when given; otherwise onAvatarChange is used, whose default does
    // nothing but still leaves the circle clickable.
    val modifier = Modifier.size(size).clip(CircleShape).clickable(onClick = onClick ?: onAvatarChange)
    if (bitmap != null) Image(bitmap, "头像", modifier, contentScale = ContentScale.Crop)
    else Box(modifier.background(Color(0xFF93C5FD)), contentAlignment = Alignment.Center) { Text("头像", color = AegisText, fontSize = 11.sp) }
}

@Composable
fun MyScreen(state: AuthorUiState, vm: AuthorViewModel) {
    val context = LocalContext.current
    val showRedeem = remember { mutableStateOf(false) }
    val showCheckin = remember { mutableStateOf(false) }
    val showNotices = remember { mutableStateOf(false) }
    val detail = remember { mutableStateOf<NoticeItem?>(null) }
    // Check-in data is requested each time this tab enters composition.
    LaunchedEffect(Unit) { vm.loadCheckin() }
    // Keyed on openNotices: when state asks for the notices, the list dialog opens and
    // consumeNoticesOpen is then called on the view model.
    LaunchedEffect(state.openNotices) { if (state.openNotices) { MyScreenShowNotices(showNotices)(); vm.consumeNoticesOpen() } }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { with(AuthorItemContent(state)) { Content() } }
        item { MyScreenMetricsItem(state, showRedeem)(this) }
        // The 10-for-15 rate is fixed text here and in the redeem dialog; changing the rate means
        // updating both strings.
        item { SettingsCard { MyMenuRow("积分兑换", "10 积分换 15 额度", ShowRedeemAction(showRedeem)) } }
        item { SettingsCardItem(state, showCheckin, showNotices, vm, context)(this) }
    }
    if (showRedeem.value) {
        AlertDialog(
            onDismissRequest = MyScreenHideRedeem(showRedeem),
            title = { Text("积分兑换") },
            text = { Text("当前积分 ${state.session?.checkinPoints ?: 0}，10 积分可兑换 15 卡密额度。") },
            confirmButton = { TextButton(onClick = RedeemPointsAction(vm, showRedeem)) { Text("兑换") } },
            dismissButton = { TextButton(onClick = MyScreenHideRedeem(showRedeem)) { Text("取消") } },
        )
    }
    // The sign-in button is disabled only when signedToday is true; a null checkin leaves it
    // enabled.
    if (showCheckin.value) {
        val checkin = state.checkin
        AlertDialog(
            onDismissRequest = { showCheckin.value = false },
            title = { Text("签到日历 ${checkin?.month.orEmpty()}") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Days signed this month is the size of the days list, and 0 when checkin or
                    // its list is null.
                    Text("本月签到 ${checkin?.days?.size ?: 0} 天，累计 ${checkin?.totalPoints ?: 0} 积分", color = AegisMuted, fontSize = 12.sp)
                    checkin?.days?.forEach { Text("${it.date}  +${it.rewardPoints} 积分  +${it.rewardQuota} 额度", fontSize = 12.sp) }
                }
            },
            confirmButton = { TextButton(onClick = vm::signIn, enabled = checkin?.signedToday != true) { Text(if (checkin?.signedToday == true) "今日已签到" else "签到") } },
            dismissButton = { TextButton(onClick = { showCheckin.value = false }) { Text("关闭") } },
        )
    }
    if (showNotices.value) {
        // Because this effect sits inside the if, notices are reloaded each time the dialog opens,
        // and the effect leaves composition when the dialog closes.
        LaunchedEffect(Unit) { vm.loadNotices() }
        AlertDialog(
            onDismissRequest = { showNotices.value = false },
            title = { Text("消息通知") },
            text = {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Items are keyed by notice id, so a reload that reorders the list keeps each
                    // card tied to its own notice.
                    items(state.notices.size, NoticesIndexedKey({ NoticeIdKey(it as NoticeItem) }, state.notices), NoticesContentType) { index ->
                        val notice = state.notices[index]
                        // The unread flag (!read) goes to the card content, and a tap passes the
                        // notice and the detail holder to NoticeOpenAction.
                        SettingsCard(Modifier.clickable(onClick = NoticeOpenAction(vm, notice, detail))) { NoticeCardContent(notice, !notice.read).invoke(this) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showNotices.value = false }) { Text("关闭") } },
        )
    }
    // Composed after the list dialog, so the detail appears above it while both are open.
    detail.value?.let { notice ->
        AlertDialog(
            onDismissRequest = { detail.value = null },
            title = { Text(notice.title) },
            text = { Text(notice.content, Modifier.verticalScroll(rememberScrollState())) },
            confirmButton = { TextButton(onClick = { detail.value = null }) { Text("关闭") } },
        )
    }
}

@Composable
fun SettingsScreen(state: AuthorUiState, vm: AuthorViewModel) {
    // A cancelled pick returns null and saves nothing; otherwise the uri goes to saveAvatar.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let(vm::saveAvatar) }
    // Drafts and dialog flags use remember, so they last only while this page is composed and
    // reset when it is left.
    val nameDraft = remember { mutableStateOf("") }
    val showName = remember { mutableStateOf(false) }
    val bindEmailDraft = remember { mutableStateOf("") }
    val bindCodeDraft = remember { mutableStateOf("") }
    val showBindEmail = remember { mutableStateOf(false) }
    val passwordError = remember { mutableStateOf("") }
    val emailCode = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val currentPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val confirmLogout = remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { with(SettingsItemContent(state, launcher)) { Content() } }
        // The account item receives the drafts and flags that the dialogs below read.
        item { AccountSettingsItem(state, nameDraft, showName, bindEmailDraft, bindCodeDraft, showBindEmail, passwordError, emailCode, showPassword) }
        item { LogoutItem(confirmLogout) }
    }
    if (showName.value) {
        AlertDialog(
            onDismissRequest = dismissNameAction(showName),
            title = { Text("账户名称") },
            text = { OutlinedTextField(nameDraft.value, nameDraftChangeAction(nameDraft), label = { Text("最多 6 个字") }, singleLine = true) },
            confirmButton = { TextButton(onClick = saveDisplayNameAction(vm, nameDraft, showName)) { Text("保存") } },
            dismissButton = { TextButton(onClick = dismissNameAction(showName)) { Text("取消") } },
        )
    }
    if (showBindEmail.value) {
        AlertDialog(
            onDismissRequest = dismissBindEmailAction(showBindEmail),
            title = { Text("绑定邮箱") },
            text = {
                Column {
                    OutlinedTextField(bindEmailDraft.value, bindEmailDraftChangeAction(bindEmailDraft), label = { Text("邮箱") }, singleLine = true)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(bindCodeDraft.value, bindCodeChangeAction(bindCodeDraft), Modifier.weight(1f), label = { Text("验证码") }, singleLine = true)
                        TextButton(onClick = sendBindEmailCodeAction(vm, bindEmailDraft)) { Text("发送") }
                    }
                }
            },
            confirmButton = { TextButton(onClick = bindEmailConfirmAction(vm, bindEmailDraft, bindCodeDraft, showBindEmail)) { Text("绑定") } },
            dismissButton = { TextButton(onClick = dismissBindEmailAction(showBindEmail)) { Text("取消") } },
        )
    }
    if (showPassword.value) {
        // One PasswordVisualTransformation is shared by the three password fields.
        val password = PasswordVisualTransformation()
        AlertDialog(
            onDismissRequest = SettingsScreenHidePassword(showPassword),
            title = { Text("修改密码") },
            text = {
                Column {
                    OutlinedTextField(currentPassword.value, SettingsScreenCurrentPasswordChanged(currentPassword), label = { Text("当前密码") }, singleLine = true, visualTransformation = password)
                    OutlinedTextField(newPassword.value, SettingsScreenNewPasswordChanged(newPassword), label = { Text("新密码") }, singleLine = true, visualTransformation = password)
                    OutlinedTextField(confirmPassword.value, SettingsScreenConfirmPasswordChanged(confirmPassword), label = { Text("确认新密码") }, singleLine = true, visualTransformation = password)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(emailCode.value, SettingsScreenEmailCodeChanged(emailCode), Modifier.weight(1f), label = { Text("邮箱验证码") }, singleLine = true)
                        // The code button takes the UI state instead of an email draft.
                        TextButton(onClick = SettingsScreenSendEmailCode(vm, state)) { Text("发送") }
                    }
                    // passwordError is also passed to the change action, and it is shown under the
                    // fields only when it is not blank.
                    if (passwordError.value.isNotBlank()) Text(passwordError.value, color = AegisError, fontSize = 12.sp)
                }
            },
            confirmButton = { TextButton(onClick = SettingsScreenChangePassword(vm, currentPassword, newPassword, confirmPassword, emailCode, passwordError, showPassword)) { Text("确认修改") } },
            dismissButton = { TextButton(onClick = SettingsScreenHidePassword(showPassword)) { Text("取消") } },
        )
    }
    // Logout runs only through this dialog's confirm button; LogoutItem just sets the
    // confirmLogout flag.
    if (confirmLogout.value) {
        AlertDialog(
            onDismissRequest = dismissLogoutAction(confirmLogout),
            title = { Text("退出登录") },
            text = { Text("确定退出当前账号吗？") },
            confirmButton = { TextButton(onClick = confirmLogoutAction(vm, confirmLogout)) { Text("退出", color = AegisError) } },
            dismissButton = { TextButton(onClick = dismissLogoutAction(confirmLogout)) { Text("取消") } },
        )
    }
}
