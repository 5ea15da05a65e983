/*
 * Covers the mine tab and its settings page: profile figures, check-in and points, notices,
 * avatar, display name, email binding and password change. Each test starts through open(), which
 * signs up, dismisses the startup notice and switches tabs, leaving one of two notices unread. The
 * tests then mix clicks with view-model calls. They check the screen and state, and sometimes
 * ConfigStore or AuthorApi directly.
 */
package com.obmetor.author

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class MineTest : AuthorTest() {
    /**
     * These image bytes are written as the picked file, then compared byte for byte with the
     * stored copy and the downloaded one.
     */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    /** Signs up, closes the startup notice (which reads it) and opens a tab. */
    private fun open(tab: String) {
        signUp()
        await("startup notice") { it.startupNotice != null }
        compose.onNodeWithText("知道了").performClick()
        // Dismissing the notice reads it; waiting for the unread count to fall to 1 keeps that
        // read from racing the tab click.
        await("notice read") { it.session?.unreadNotices == 1 }
        compose.onNodeWithText(tab).performClick()
        compose.waitForIdle()
    }

    /**
     * Matches an editable node by its label or its current value; after a replacement, the new
     * value is what matches.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /** Jobs 28, 29, 35: metrics, check-in calendar, redeeming points, the website row. */
    @Test
    fun checkinAndPoints() {
        open("我的")
        compose.onNodeWithText("@alice").assertExists()
        compose.onNodeWithText("100").assertExists()
        compose.onNodeWithText("签到积分").performClick()
        compose.onNodeWithText("兑换").performClick()
        // Before any check-in the account has fewer than the 10 points redemption needs.
        assertEquals("签到积分不足 10 分", failure())

        compose.onNodeWithText("签到日历").performScrollTo().performClick()
        compose.waitForIdle()
        await("calendar") { it.checkin != null }
        compose.onNodeWithText("签到").performClick()
        // One check-in earns 10 points, as the assertion below shows.
        assertEquals("签到成功", done())
        assertEquals(10, state.session!!.checkinPoints)
        // The button is disabled after checking in, and calling signIn directly still fails with
        // the already-checked-in error.
        compose.onNodeWithText("今日已签到").assertIsNotEnabled()
        compose.runOnUiThread { vm.signIn() }
        assertEquals("今天已签到", failure())
        compose.onNodeWithText("关闭").performClick()
        // After closing the calendar, the row shows one check-in day this month.
        compose.onNodeWithText("本月 1 天 ›").assertExists()

        compose.onNodeWithText("签到积分").performClick()
        compose.onNodeWithText("兑换").performClick()
        assertEquals("兑换成功，获得 15 卡密额度", done())
        // Redeeming the 10 points adds 15 to the key quota, so 100 becomes 115 and the points
        // return to 0.
        compose.onNodeWithText("115").assertExists()
        assertEquals(0, state.session!!.checkinPoints)

        compose.onNodeWithText("官网 ›").performScrollTo().performClick()
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The website row opens a view intent with the address.
        assertEquals("https://site.example", intent.dataString)

        // After a new sign-in the row shows the month's check-ins without the calendar opened.
        compose.runOnUiThread { vm.logout() }
        await("signed out") { it.session == null }
        compose.runOnUiThread { vm.login("alice", "password-123") }
        await("signed in") { it.session != null && !it.busy }
        compose.onNodeWithText("我的").performClick()
        compose.waitForIdle()
        // The check-in data loads when the tab is shown, without the calendar being opened.
        await("check-in") { it.checkin != null }
        compose.onNodeWithText("本月 1 天 ›").performScrollTo().assertExists()
    }

    /** Job 30: the list from the menu row, opening one marks it read; requestNotices opens the list. */
    @Test
    fun notices() {
        open("我的")
        compose.onNodeWithText("1 条未读 ›").assertExists()
        compose.onNodeWithText("消息通知").performScrollTo().performClick()
        await("notices") { it.notices.size == 2 }
        compose.onNodeWithText("欢迎加入").performClick()
        // Opening the unread notice brings the unread count to 0.
        await("read") { it.session?.unreadNotices == 0 }
        assertTrue(state.notices.all { it.read })
        compose.onNodeWithText("全部已读 ›").assertExists()

        compose.runOnUiThread { vm.setTab(0) }
        compose.runOnUiThread { vm.requestNotices() }
        compose.waitForIdle()
        // From tab 0, requestNotices switches to tab 6 and opens the list, then openNotices is
        // cleared again; the notices label then shows twice.
        await("opened") { it.tab == 6 && !it.openNotices }
        compose.onAllNodesWithText("消息通知").assertCountEquals(2)
    }

    /** Job 31: pick an image, store and upload it; a fresh login downloads it; applyAvatarFile. */
    @Test
    fun avatar() {
        open("我的")
        compose.runOnUiThread { vm.setTab(5) }
        val picked = File(compose.activity.cacheDir, "picked.png").apply { writeBytes(png) }
        compose.onNodeWithText("Change").performClick()
        val shadow = shadowOf(compose.activity)
        // The change button starts a GET_CONTENT picker for a result, and the shadow delivers the
        // picked file's Uri as the answer.
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals("头像已更新", done())
        // The stored path in ConfigStore matches state, and the file there holds the picked bytes.
        val stored = ConfigStore(compose.activity.application).avatarPath
        assertEquals(stored, state.avatarPath)
        assertArrayEquals(png, File(stored).readBytes())
        val api = AuthorApi(ConfigStore(compose.activity.application))
        // Polls the server's me() until it reports an avatar, because the upload can finish after
        // the message.
        await("upload") { runBlocking { api.me().hasAvatar } }

        File(stored).delete()
        compose.runOnUiThread { vm.login("alice", "password-123") }
        // With the local copy deleted, a fresh login fetches the avatar into a file whose name
        // contains server_avatar_.
        await("download") { it.avatarPath.contains("server_avatar_") }
        val downloaded = state.avatarPath
        assertArrayEquals(png, File(downloaded).readBytes())

        compose.runOnUiThread { vm.applyAvatarFile(picked.path) }
        assertEquals("头像已更新", done())
        // Applying a path stores that path as is, and the downloaded copy is deleted.
        assertEquals(picked.path, ConfigStore(compose.activity.application).avatarPath)
        assertFalse(File(downloaded).exists())
    }

    /** Jobs 32, 33, 35: the settings row, a display name cut to six characters, binding an email. */
    @Test
    fun nameAndEmail() {
        open("我的")
        compose.onNodeWithText("软件设置").performScrollTo().performClick()
        await("settings") { it.tab == 5 }
        compose.onNodeWithText("账户名称").performClick()
        // Eight characters go in; only the first six are kept as the name.
        field("Alice").performTextReplacement("一二三四五六七八")
        compose.onNodeWithText("保存").performClick()
        assertEquals("账户名称已更新", done())
        assertEquals("一二三四五六", state.session!!.displayName)
        compose.onNodeWithText("账户名称").performClick()
        field("一二三四五六").performTextReplacement("别的")
        compose.onNodeWithText("取消").performClick()
        // Cancelling discards the edit, and the length hint closes with the dialog.
        compose.onNodeWithText("最多 6 个字").assertDoesNotExist()
        assertEquals("一二三四五六", state.session!!.displayName)

        compose.onNodeWithText("绑定邮箱").performClick()
        // The address is entered with spaces around it, yet the code is fetched and shown for the
        // trimmed address.
        field("alice@example.com").performTextReplacement(" new@example.com ")
        compose.onNodeWithText("发送").performClick()
        assertEquals("验证码已发送", done())
        field("验证码").performTextReplacement(server.code("new@example.com", "bind"))
        compose.onNodeWithText("绑定").performClick()
        assertEquals("邮箱绑定成功", done())
        compose.onNodeWithText("new@example.com ›").assertExists()
    }

    /** Job 34: the dialog's checks, then the change with an emailed code and a login with it. */
    @Test
    fun changePassword() {
        open("我的")
        compose.runOnUiThread { vm.setTab(5) }
        compose.onNodeWithText("修改密码").performClick()
        // Each confirm shows the first failed check. The steps below fill one more field at a
        // time, so every message is reached in turn.
        fun expect(error: String) {
            compose.onNodeWithText("确认修改").performClick()
            compose.onNodeWithText(error).assertExists()
        }
        expect("请输入当前密码")
        field("当前密码").performTextReplacement("password-123")
        field("新密码").performTextReplacement("short")
        expect("新密码长度需为 10-128 位")
        field("新密码").performTextReplacement("password-456")
        field("确认新密码").performTextReplacement("password-999")
        expect("两次输入的新密码不一致")
        field("新密码").performTextReplacement("password-123")
        field("确认新密码").performTextReplacement("password-123")
        // A new password equal to the current one is refused even when both entries match.
        expect("新密码不能与当前密码相同")
        field("新密码").performTextReplacement("password-456")
        field("确认新密码").performTextReplacement("password-456")
        expect("请输入邮箱验证码")

        compose.onNodeWithText("发送").performClick()
        assertEquals("验证码已发送", done())
        field("邮箱验证码").performTextReplacement(server.code("alice@example.com", "reset"))
        compose.onNodeWithText("确认修改").performClick()
        assertEquals("密码修改成功", done())
        compose.runOnUiThread { vm.logout() }
        await("signed out") { it.session == null }
        // Logging in with the new password confirms the change reached the server.
        compose.runOnUiThread { vm.login("alice", "password-456") }
        await("signed in") { it.session != null && !it.busy }
    }
}
