/*
 * Exercises the main screen after sign-in. It checks the overview's greeting, stats and recent log
 * after a direct verify call and a refresh, and the shortcuts and navigation that move state.tab.
 * It checks the startup update and notice dialogs against two extra stub servers, and the message,
 * error and key dialogs with clipboard copy and file export. Each step either calls the view model
 * on the UI thread or clicks a node, then waits on state before asserting on the UI.
 */
package com.obmetor.author

import android.app.AppOpsManager
import android.content.ClipboardManager
import android.provider.Settings
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AuthorTest() {
    /**
     * Navigation items are the selectable nodes; metric excludes them and requires a click action,
     * so it hits the shortcut that shares a tab's label.
     */
    private fun nav(label: String) = compose.onNode(isSelectable() and hasText(label)).performClick()
    private fun metric(label: String) = compose.onNode(hasClickAction() and hasText(label) and isSelectable().not()).performClick()
    /**
     * Waits until exactly quantity keys are in state, then returns them.
     */
    private fun generate(appId: String, quantity: Int): List<String> {
        compose.runOnUiThread { vm.generateCards(appId, "count", 0, 5, quantity, null, "", 16, "", "alnum", "", 0) }
        await("keys") { it.generatedKeys.size == quantity }
        return state.generatedKeys
    }

    /** Jobs 8 and 9: overview greeting, stats and recent logs after a toolbar refresh; metric shortcuts and bottom navigation. */
    @Test
    fun overviewTabsAndRefresh() {
        signUp()
        val app = createApp()
        val key = generate(app.appId, 1).single()
        done()
        // done() lets the generation settle first; the stats must then count the single card.
        await("stats") { it.stats?.cards == 1 }
        // The verify request goes straight to the server, outside the app, so the app learns of it
        // only through the refresh below.
        val conn = URL("${server.url}/api/v2/verify").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write("""{"app_id":"${app.appId}","card":"$key","device_id":"d1"}""".toByteArray()) }
        // The match depends on the exact spacing of the server's JSON.
        assertTrue(conn.inputStream.reader().readText().contains("\"code\": 0"))

        compose.onNodeWithContentDescription("刷新").performClick()
        await("recent log") { it.stats?.recent?.size == 1 }
        compose.onNodeWithText("${greetingText()}，Alice").assertExists()
        // One verification with one success gives 1/1, shown as 100.0%.
        compose.onNodeWithText("今日验证 1 次，成功 1 次，成功率 100.0%").assertExists()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("verify"))

        metric("应用")
        // Tab indices follow from these waits: apps is 1, keys 2, logs 4 and mine 6.
        await { it.tab == 1 }
        nav("概览")
        metric("卡密")
        await { it.tab == 2 }
        nav("日志")
        await("logs") { it.tab == 4 && it.logs.size == 1 }
        nav("我的")
        await { it.tab == 6 }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("软件设置"))
    }

    /** Job 10: the update prompt before the newest unread notice; dismissing the notice marks it read; a forced update stays. */
    @Test
    fun startupDialogs() {
        val url = "https://example.com/author.apk"
        // One server offers version 1.10 with a note. The other forces version 2 and offers no
        // note.
        val updating = StubServer("--client-version", "1.10", "--client-url", url, "--client-note", "修复问题")
        val forced = StubServer("--client-version", "2", "--client-url", url, "--client-force")
        // Started by hand and stopped in finally, so a failing step still shuts both down.
        updating.before(); forced.before()
        try {
            val email = "bob@example.com"
            // The account is registered against the update server, so its version check and
            // notices come from there.
            compose.runOnUiThread { vm.saveBaseUrl(updating.url) }
            done()
            compose.runOnUiThread { vm.sendEmailCode(email, "register", "bob") }
            done()
            compose.runOnUiThread { vm.register("bob", "Bob", email, updating.code(email, "register"), "password-123", "password-123") }
            await("session") { it.session != null } // composes the main screen, whose start loads the dialogs
            await("startup") { it.updateInfo != null && it.startupNotice != null }
            done()
            compose.onNodeWithText("发现新版本 1.10").assertExists()
            compose.onNodeWithText("修复问题").assertExists()
            // The notice stays hidden while the update dialog is open.
            compose.onNodeWithText("接入手册").assertDoesNotExist()
            compose.onNodeWithText("稍后").performClick()
            await { it.updateInfo == null }
            // Choosing later starts no activity.
            assertNull(shadowOf(compose.activity).nextStartedActivity)

            compose.onNodeWithText("接入手册").assertExists()
            compose.onNodeWithText("知道了").performClick()
            await("read") { s -> s.startupNotice == null && s.notices.single { it.title == "接入手册" }.read }
            // One of the notices stays unread after the startup one is read.
            assertEquals(1, state.session!!.unreadNotices)

            // Switching servers and checking again replaces the update info with the forced one.
            compose.runOnUiThread { vm.saveBaseUrl(forced.url); vm.checkClientVersion() }
            done()
            await("forced") { it.updateInfo?.force == true }
            compose.onNodeWithText("稍后").assertDoesNotExist()
            compose.onNodeWithText("去更新").performClick()
            assertEquals(url, shadowOf(compose.activity).nextStartedActivity.dataString)
            // A forced dialog remains on screen after the update button starts the browser.
            compose.onNodeWithText("发现新版本 2").assertExists()
        } finally {
            updating.after(); forced.after()
        }
    }

    /** Job 11: message and error dialogs; the generated keys copied and exported, with and without file access. */
    @Test
    fun messageErrorAndKeys() {
        signUp()
        compose.runOnUiThread { vm.createApp("Demo", 2, true) }
        await { it.message != null }
        // The copy button appears only when keys are shown; a plain message dialog lacks it.
        compose.onNodeWithText("复制全部").assertDoesNotExist()
        compose.onNodeWithText("确定").performClick()
        await("apps") { it.message == null && it.apps.size == 1 }
        // A second app with the same name must fail with the duplicate-name error.
        compose.runOnUiThread { vm.createApp("Demo", 2, true) }
        await { it.error != null }
        compose.onNodeWithText("已有同名应用").assertExists()
        compose.onNodeWithText("确定").performClick()
        await { it.error == null }

        // The keys are joined with newlines, the form both the clipboard and the export file must
        // hold.
        val keys = generate(state.apps.single().appId, 2).joinToString("\n")
        compose.onNodeWithText("复制全部").performClick()
        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals(keys, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Robolectric has no external storage volume, and grants all-files access, until told otherwise.
        ShadowEnvironment.addExternalDir("sdcard")
        val app = compose.activity.application
        val access = { mode: Int -> shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode) }
        // With all-files access denied, export opens the access settings instead of writing.
        access(AppOpsManager.MODE_ERRORED)
        compose.onNodeWithText("导出").performClick()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(compose.activity).nextStartedActivity.action)
        access(AppOpsManager.MODE_ALLOWED)
        compose.onNodeWithText("导出").performClick()
        // The toast carries the exported file's path after its prefix.
        val path = ShadowToast.getTextOfLatestToast().removePrefix("已导出: ")
        assertEquals(keys, File(path).readText())
        compose.onNodeWithText("确定").performClick()
        // Confirming clears both the message and the generated keys.
        await { it.message == null && it.generatedKeys.isEmpty() }
    }
}
