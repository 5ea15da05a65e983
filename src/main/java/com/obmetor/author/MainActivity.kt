/*
 * Hosts the author client's Compose UI: the activity obtains one AuthorViewModel and hands it to
 * AuthorApp, which collects the view model's ui flow and picks a screen from the current state.
 * While booting is set, only a spinner shows. Without a session, the sign-in and registration form
 * shows. Otherwise the tabbed main screen shows, and the startup checks run once per session id.
 * The message and error dialogs are layered over whichever screen is showing, and every button
 * hands its action back to the view model, whose new state redraws the tree.
 */
package com.obmetor.author

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar

/** The app's one activity: it holds the AuthorViewModel and shows the root screen. */
class MainActivity : ComponentActivity() {
    /**
     * Obtained through viewModels(), so the same instance outlives configuration changes such as
     * rotation, and its state is not rebuilt when onCreate runs again.
     */
    private val vm: AuthorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All screens and dialogs below are reached from this one composable by switching on
        // state, not by separate activities.
        setContent { AuthorApp(vm) }
    }
}

/**
 * Shared palette used by the screens in these files; changing a value here recolours every text,
 * border and card that refers to it.
 */
val AegisText = Color(0xFF0F172A)
val AegisTextSecondary = Color(0xFF475569)
val AegisMuted = Color(0xFF64748B)
val AegisBorder = Color(0xFFE2E8F0)
val AegisSurface = Color.White
val AegisPrimary = Color(0xFF1D4ED8)
val AegisAccent = Color(0xFF2563EB)
val AegisSuccess = Color(0xFF16A34A)
val AegisError = Color(0xFFDC2626)
val AegisTint = Color(0xFFEFF6FF)
val AegisTintBorder = Color(0xFFBFDBFE)

/** Root screen: sign-in or the main screen by state, with the startup, message and error dialogs. */
@Composable
fun AuthorApp(vm: AuthorViewModel) {
    // The State holder is kept as well as its value because the copy and export actions are given
    // the holder, so they can read its value at the moment they are clicked.
    val stateHolder = vm.ui.collectAsState()
    val state = stateHolder.value
    val context = LocalContext.current
    MaterialTheme {
        when {
            // booting is tested before session, so a session restored during startup is not shown
            // until booting clears; the centred spinner offers no actions.
            state.booting -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) { CircularProgressIndicator() }
            state.session == null -> AuthScreen(state, vm)
            else -> {
                // Keyed on the session id, so the startup notice and version check run once after
                // each sign-in and again if another account signs in, but not on each
                // recomposition.
                LaunchedEffect(state.session.id) { vm.loadStartupNotice(); vm.checkClientVersion() }
                MainScreen(state, vm)
                // Composed after MainScreen so that its update or notice dialog appears over the
                // main content.
                StartupDialogs(state, vm)
            }
        }
        // message and error are separate nullable fields, so both dialogs can be open at once; the
        // error dialog is composed later and so sits above the message dialog.
        state.message?.let { message ->
            AlertDialog(
                onDismissRequest = AuthorAppDismissMessageAction(vm),
                title = { Text("提示") },
                text = {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        // Scrollable so that a long message still fits in the dialog and its
                        // buttons stay reachable.
                        Text(message)
                    }
                },
                confirmButton = { TextButton(onClick = AuthorAppDismissMessageAction(vm)) { Text("确定") } },
                dismissButton = if (state.generatedKeys.isEmpty()) null else {
                    {
                        // Copy and export appear only while generatedKeys is not empty; they use
                        // the dismissButton slot so they sit beside the confirm button.
                        Row {
                            TextButton(onClick = AuthorAppCopyKeysAction(LocalClipboardManager.current, stateHolder)) { Text("复制全部") }
                            TextButton(onClick = AuthorAppExportAction(context, stateHolder)) { Text("导出") }
                        }
                    }
                },
            )
        }
        // Both the confirm button and a tap outside the dialog go through the same dismiss action,
        // so the two paths clear the error in the same way.
        state.error?.let { error ->
            AlertDialog(
                onDismissRequest = AuthorAppDismissErrorAction(vm),
                title = { Text("出错了") },
                text = { Text(error) },
                confirmButton = { TextButton(onClick = AuthorAppDismissErrorAction(vm)) { Text("确定") } },
            )
        }
    }
}

/**
 * Sign-in and registration share one form; only the register flag decides which extra fields show
 * and which view model call the main button makes.
 */
@Composable
fun AuthScreen(state: AuthorUiState, vm: AuthorViewModel) {
    // register uses rememberSaveable, so the chosen mode survives rotation; the field values use
    // remember and are emptied when the activity is recreated.
    var register by rememberSaveable { mutableStateOf(false) }
    val username = remember { mutableStateOf("") }
    val displayName = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val emailCode = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(if (register) "注册作者账号" else "作者登录", color = AegisText, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The server address is written into view model state on every keystroke through
            // setBaseUrl; saving is a separate step, which passes the current value to
            // saveBaseUrl.
            OutlinedTextField(state.baseUrl, vm::setBaseUrl, Modifier.weight(1f), label = { Text("服务器地址") }, singleLine = true)
            TextButton(onClick = { vm.saveBaseUrl(state.baseUrl) }) { Text("保存") }
        }
        OutlinedTextField(username.value, { username.value = it }, Modifier.fillMaxWidth(), label = { Text("用户名") }, singleLine = true)
        if (register) OutlinedTextField(displayName.value, { displayName.value = it }, Modifier.fillMaxWidth(), label = { Text("显示名称") }, singleLine = true)
        OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text("邮箱") }, singleLine = true)
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(emailCode.value, { emailCode.value = it }, Modifier.weight(1f), label = { Text("邮箱验证码") }, singleLine = true)
            // The same button serves both modes: the purpose string is "register" or "login" to
            // match the mode, and the email and username are sent exactly as typed.
            TextButton(onClick = { vm.sendEmailCode(email.value, if (register) "register" else "login", username.value) }) { Text("发送验证码") }
        }
        OutlinedTextField(password.value, { password.value = it }, Modifier.fillMaxWidth(), label = { Text("密码") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
        if (register) OutlinedTextField(confirm.value, AuthScreenConfirmHandler(confirm), Modifier.fillMaxWidth(), label = { Text("确认密码") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
        // In login mode only the username, password and email code are sent; the email and display
        // name are ignored. The button is disabled while busy, so a second tap cannot start
        // another request.
        Button(
            onClick = {
                if (register) vm.register(username.value, displayName.value, email.value, emailCode.value, password.value, confirm.value)
                else vm.login(username.value, password.value, emailCode.value)
            },
            enabled = !state.busy,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (register) "注册" else "登录") }
        // Switching mode keeps every typed value, so the fields shared by both modes carry over.
        TextButton(onClick = { register = !register }, modifier = Modifier.fillMaxWidth()) { Text(if (register) "已有账号，去登录" else "没有账号，去注册") }
    }
}

/**
 * Tabs are numbers in state.tab, and navTabs maps the six bar positions to tab numbers. Tab 5, the
 * settings page, has no bar item of its own: it takes its own title and lights the last item,
 * position 5, which maps to tab 6. For example, tab 6 gives indexOf 5, so the title is "我的".
 * state.tab must be 5 or a member of navTabs, because indexOf returns -1 otherwise and labels[-1]
 * throws.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(state: AuthorUiState, vm: AuthorViewModel) {
    val navTabs = listOf(0, 1, 2, 3, 4, 6)
    val labels = listOf("概览", "应用", "卡密", "设备", "日志", "我的")
    Scaffold(
        topBar = { TopAppBar(title = { Text(if (state.tab == 5) "软件设置" else labels[navTabs.indexOf(state.tab)]) }, actions = { MainScreenIconButton(vm)() }) },
        bottomBar = {
            NavigationBar {
                // The selection action is built from navTabs and is called with the bar position,
                // not the tab number.
                val select = MainScreenNavTabSelection(vm, navTabs)
                labels.forEachIndexed { position, label ->
                    NavigationBarItem(
                        selected = navTabs[position] == state.tab || (state.tab == 5 && position == 5),
                        onClick = { select(position) },
                        icon = { Text(label.take(1)) },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) { MainScreenTabContent(state, vm)() }
    }
}

/** Opens the mine tab, where the avatar is changed. */
class OverviewAvatarClick(private val vm: AuthorViewModel) : () -> Unit {
    /**
     * Tab 6 has no highlight of its own in the bar; it is reached through position 5.
     */
    override fun invoke() { vm.setTab(6) }
}

/**
 * Uses the device's local hour: 5–10 gives 早上好, 11–13 gives 中午好, 14–18 gives 下午好, and every other
 * hour, 0–4 and 19–23, gives 晚上好. For example, 13:59 has hour 13 and so gives 中午好.
 */
fun greetingText(): String = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
    in 5..10 -> "早上好"
    in 11..13 -> "中午好"
    in 14..18 -> "下午好"
    else -> "晚上好"
}

fun greetingTip(): String = "今天也要好好经营你的应用"

@Composable
fun OverviewScreen(state: AuthorUiState, vm: AuthorViewModel) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { with(OverviewItemContent(state, vm)) { invoke() } }
        item {
            val stats = state.stats
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // stats is null until loaded, so each count falls back to 0. The app and card
                // cards switch tabs through their actions; the device card gets no onClick, so
                // MetricCard leaves it unclickable.
                MetricCard("应用", "${stats?.apps ?: 0}", Modifier.weight(1f), SetTabOneAction(vm))
                MetricCard("卡密", "${stats?.cards ?: 0}", Modifier.weight(1f), SetTabTwoAction(vm))
                MetricCard("设备", "${stats?.devices ?: 0}", Modifier.weight(1f))
            }
        }
        item {
            val stats = state.stats
            // The success rate falls back to 0.0 and is printed to one decimal with "%" appended,
            // so it is taken to be in percent already; for example, 92.46 prints "92.5%". The
            // format follows the default locale.
            Text("今日验证 ${stats?.todayTotal ?: 0} 次，成功 ${stats?.todayOk ?: 0} 次，成功率 ${"%.1f".format((stats?.successRate ?: 0.0))}%", color = AegisMuted, fontSize = 12.sp)
        }
        item { Text("最近日志", color = AegisText, fontWeight = FontWeight.Bold) }
        // The count comes from recent.orEmpty(), so null stats add no rows and the !! is never
        // reached. Rows are placed by position, without keys.
        items(state.stats?.recent.orEmpty().size) { index -> LogRow(state.stats!!.recent[index]) }
    }
}

/**
 * clickable is added only when onClick is given, so display-only cards get no ripple and no click
 * semantics.
 */
@Composable
fun MetricCard(label: String, value: String, modifier: Modifier = Modifier, onClick: (() -> Unit)? = null) {
    Card(
        modifier = if (onClick != null) modifier.clickable(onClick = onClick) else modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = AegisSurface),
        border = BorderStroke(1.dp, AegisBorder),
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(value, color = AegisText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(2.dp))
            Text(label, color = AegisMuted, fontSize = 11.sp)
        }
    }
}

/**
 * The update dialog takes priority: the startup notice is shown only while updateInfo is null, so
 * a notice waits behind a pending update.
 */
@Composable
fun StartupDialogs(state: AuthorUiState, vm: AuthorViewModel) {
    val context = LocalContext.current
    val info = state.updateInfo
    if (info != null) {
        // A forced update ignores outside taps and back presses and has no "稍后" button, so its
        // dialog stays until the state changes; a blank note falls back to the default text.
        AlertDialog(
            onDismissRequest = { if (!info.force) vm.dismissUpdate() },
            title = { Text("发现新版本 ${info.version}") },
            text = { Text(info.note.ifBlank { "建议立即更新" }) },
            confirmButton = { TextButton(onClick = StartupDialogsOpenUpdate(info, context, vm)) { Text("去更新") } },
            dismissButton = if (info.force) null else { { TextButton(onClick = StartupDialogsDismissUpdate(vm)) { Text("稍后") } } },
        )
    } else state.startupNotice?.let { notice ->
        AlertDialog(
            onDismissRequest = StartupDialogsDismissNotice(vm),
            title = { Text(notice.title) },
            text = { Text(notice.content) },
            confirmButton = { TextButton(onClick = StartupDialogsDismissNotice(vm)) { Text("知道了") } },
        )
    }
}
