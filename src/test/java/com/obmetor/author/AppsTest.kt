/*
 * Drives the app-management screens of MainActivity through the Compose test rule against the stub
 * server, then checks the view model's state and what the server stores. Each test starts from a
 * fresh sign-up on the apps tab. The private helpers find text fields, buttons and switches by
 * their visible labels, scrolling the screen's single scrollable container to them first unless a
 * dialog is open. Actions are confirmed through done() or failure() from AuthorTest, which wait
 * for the message or error and dismiss it, so each step that shows one must be followed by one of
 * them before the next step.
 */
package com.obmetor.author

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.math.abs
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppsTest : AuthorTest() {
    private fun start() {
        signUp()
        await("startup notice") { it.startupNotice != null }
        compose.onNodeWithText("知道了").performClick()
        // The first node reading 应用 is taken because the label can match more than one node; the
        // wait on tab 1 confirms that the apps tab opened.
        compose.onAllNodesWithText("应用")[0].performClick()
        await("apps tab") { it.tab == 1 }
    }

    private fun field(label: String, text: String) {
        // An empty label means the only editable field inside the open dialog, such as the typed
        // name that confirms a delete; otherwise it means the field that shows the label.
        val node = hasSetTextAction() and if (label.isEmpty()) hasAnyAncestor(isDialog()) else hasText(label)
        // Outside a dialog the field may lie off screen, so the container is scrolled to it first;
        // while a dialog is open that container sits behind it and is left alone.
        if (!dialogOpen()) compose.onNode(hasScrollAction()).performScrollToNode(node)
        // Replacement clears the old content, so prefilled values such as the app name are
        // overwritten rather than appended to.
        compose.onNode(node).performTextReplacement(text)
        compose.waitForIdle()
    }

    private fun click(text: String, index: Int = 0) {
        if (!dialogOpen()) compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        // index picks among nodes with the same text, as with the several 编辑 and 删除 buttons on the
        // detail screen.
        compose.onAllNodesWithText(text)[index].apply { if (!dialogOpen()) performScrollTo() }.performClick()
        compose.waitForIdle()
    }

    private fun dialogOpen() = compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty()

    /** Clicks the switch of a SwitchRow: the dialog's only one, or the one level with the label. */
    private fun toggle(label: String) {
        // A label centred at y 340.0 picks a switch centred at 341.2, since the gap of 1.2 is
        // under 2, and skips one at 396.0.
        if (dialogOpen()) compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick() else {
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(label))
            val y = compose.onNodeWithText(label).performScrollTo().fetchSemanticsNode().boundsInRoot.center.y
            val switches = compose.onAllNodes(isToggleable())
            switches[switches.fetchSemanticsNodes().indexOfFirst { abs(it.boundsInRoot.center.y - y) < 2f }].performClick()
        }
        compose.waitForIdle()
    }

    /**
     * Matching only dialog descendants separates a dialog button from a screen button with the
     * same text, such as 保存.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    private fun open(name: String): AuthorApp {
        compose.onNodeWithText(name).performClick()
        // The wait also requires busy to be clear, so the detail has finished loading before its
        // state is read.
        await("detail") { it.selectedAppDetail?.name == name && !it.busy }
        return state.selectedAppDetail!!
    }

    private fun reopen(name: String): AuthorApp {
        click("‹ 返回")
        // The detail, announcements and variables must all be cleared, so the open that follows
        // reads them again from the server and not from what was left in state.
        await("list") { it.selectedAppDetail == null && it.detailAnnouncements.isEmpty() && it.detailVariables.isEmpty() }
        return open(name)
    }

    /** Jobs 12, 13: the list with count and limit; the new-app dialog; the server's limit of three. */
    @Test
    fun listAndCreate() {
        start()
        // The header shows the app count against the limit of three.
        compose.onNodeWithText("我的应用 0/3").assertExists()
        click("新建应用")
        // The name has surrounding spaces and the device count contains a letter; the asserts
        // expect the trimmed name and 12, the digits alone.
        field("应用名称", "  Demo ")
        field("最多设备数", "1a2")
        // One toggle turns the bind switch off, so the created app has bindDevice false.
        toggle("绑定设备")
        inDialog("创建")
        assertEquals("应用 Demo 已创建", done())
        await("listed") { s -> s.apps.any { it.name == "Demo" } }
        val app = state.apps.single()
        assertEquals(12, app.maxDevices)
        assertFalse(app.bindDevice)
        compose.onNodeWithText("我的应用 1/3").assertExists()
        createApp("B"); createApp("C")
        // The fourth app is requested through the view model directly, and the server's refusal is
        // the error that is checked.
        compose.runOnUiThread { vm.createApp("D", 1, true) }
        assertTrue(failure().contains("最多创建 3 个应用"))
        compose.onNodeWithText("我的应用 3/3").assertExists()
    }

    /** Jobs 14, 15, 16: open, edit name and version, the keys, delete after typing the name. */
    @Test
    fun detailKeysAndDelete() {
        start()
        createApp("Demo")
        val app = open("Demo")
        field("应用名称", "Demo2")
        field("版本", "2.1")
        click("保存")
        assertEquals("应用信息已保存", done())
        assertEquals("2.1", state.apps.single().version)
        assertEquals("Demo2", state.selectedAppDetail!!.name)

        click("更换 Secret")
        done()
        assertNotEquals(app.secret, state.selectedAppDetail!!.secret)
        // Five characters are below the 16 the label asks for, so an error is expected; the 19
        // characters typed next are kept exactly as typed.
        field("自定义 Secret（至少 16 位）", "short")
        click("设置 Secret")
        assertTrue(failure().contains("至少 16 位"))
        field("自定义 Secret（至少 16 位）", "0123456789abcdefXYZ")
        click("设置 Secret")
        done()
        assertEquals("0123456789abcdefXYZ", state.selectedAppDetail!!.secret)
        click("更换公钥")
        done()
        assertNotEquals(app.publicKeyId, state.selectedAppDetail!!.publicKeyId)
        toggle("接口响应加密")
        assertEquals("接口响应加密已开启", done())
        // Turning encryption on gives the app a wrap key id, which the rotation below must change.
        val wrapKey = state.selectedAppDetail!!.wrapKeyId!!
        click("更换包装密钥")
        done()
        assertNotEquals(wrapKey, state.selectedAppDetail!!.wrapKeyId)
        toggle("接口响应加密")
        assertEquals("接口响应加密已关闭", done())
        assertFalse(state.apps.single().wrapEnabled)

        click("删除应用")
        field("", "Demo")
        // The name is now Demo2, so typing the old name leaves the button disabled; the view model
        // call below checks the same rule without the button.
        compose.onNode(hasText("删除") and hasAnyAncestor(isDialog())).assertIsNotEnabled()
        compose.runOnUiThread { vm.deleteApp(app.id, "Demo") }
        assertTrue(failure().contains("确认名称不一致"))
        field("", "Demo2")
        inDialog("删除")
        assertEquals("应用已删除", done())
        await("gone") { it.apps.isEmpty() && it.selectedAppDetail == null }
    }

    /** Jobs 14, 17, 18: card, device and update settings are saved and come back from the server. */
    @Test
    fun settingsPersist() {
        start()
        createApp("Demo")
        open("Demo")
        field("最多设备数", "5")
        field("解绑冷却（小时）", "0")
        // 60s is expected to be saved as 60. Each toggle below flips its switch once, so every
        // expected flag is the opposite of that switch's starting value.
        field("心跳间隔（秒）", "60s")
        toggle("启用心跳"); toggle("允许自助解绑"); toggle("允许网页解绑"); toggle("卡密封禁时暂停"); toggle("应用停用时暂停")
        // 原设备 selects the device mode that is stored as original.
        click("原设备")
        toggle("强制更新")
        field("最新版本", " 2.0 ")
        field("下载地址", "https://example.com/app.apk")
        field("更新说明", "fixes")
        // Both sections leave the screen and come back before they are saved.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("删除应用"))
        click("保存设置")
        assertEquals("应用设置已保存", done())
        click("保存更新设置")
        assertEquals("应用设置已保存", done())
        // Reopening reloads the detail from the server, so the values checked are the ones the
        // server stored.
        val app = reopen("Demo")
        assertEquals(listOf(5, 0, 60), listOf(app.maxDevices, app.unbindCooldownHours, app.heartbeatInterval))
        assertEquals("original", app.deviceMode)
        assertEquals(listOf(false, false, true, false, false), listOf(app.heartbeatEnabled, app.selfUnbind, app.webUnbind, app.pauseOnCardBan, app.pauseOnAppDisabled))
        assertEquals(listOf("2.0", "https://example.com/app.apk", "fixes"), listOf(app.updateVersion, app.updateUrl, app.updateNote))
        assertTrue(app.forceUpdate)
    }

    /** Jobs 14, 19, 20: announcements and variables created, loaded with the detail, edited, deleted. */
    @Test
    fun announcementsAndVariables() {
        start()
        createApp("Demo")
        open("Demo")
        click("新建公告")
        field("标题", "Hello"); field("内容", "World")
        inDialog("保存")
        assertEquals("公告已保存", done())
        click("新建变量")
        // The key is typed as api_key2 and read back as apikey, without the underscore and the
        // digit.
        field("变量名（字母）", "api_key2"); field("变量值", "v1"); field("备注", "n")
        inDialog("保存")
        assertEquals("变量已保存", done())
        reopen("Demo")
        assertEquals("Hello", state.detailAnnouncements.single().title)
        val variable = state.detailVariables.single()
        assertEquals(listOf("apikey", "v1", "n"), listOf(variable.key, variable.value, variable.note))

        // Index 0 is the announcement's edit button and index 1 is the variable's, because the
        // announcement is listed first.
        click("编辑", 0)
        field("标题", "Hi")
        // Switching 启用 off makes the list mark the title with （停用）.
        toggle("启用")
        inDialog("保存")
        done()
        compose.onNodeWithText("Hi（停用）").assertExists()
        click("编辑", 1)
        field("变量值", "v2")
        inDialog("保存")
        done()
        // The variable keeps its id after the edit; only its value changes.
        assertEquals(listOf(variable.id to "v2"), state.detailVariables.map { it.id to it.value })

        // Clicking the first 删除 twice removes the announcement, then the variable, whose button
        // has become the first.
        click("删除", 0)
        assertEquals("公告已删除", done())
        click("删除", 0)
        assertEquals("变量已删除", done())
        assertTrue(state.detailAnnouncements.isEmpty() && state.detailVariables.isEmpty())
    }
}
