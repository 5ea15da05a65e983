/*
 * Checks the devices and logs tabs by making real client calls to the stub server's verify
 * endpoint, which binds a device and adds a log entry. Keys come from generateCards through the
 * view model. The tests then read each tab's state after every menu action or filter tap, and call
 * verify again to see the server apply a ban and a cleared log.
 */
package com.obmetor.author

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DevicesLogsTest : AuthorTest() {
    /** A client's POST /api/v2/verify; returns the code the server answers with (0 = accepted). */
    private fun verify(appId: String, card: String, device: String): Int {
        val conn = URL("${server.url}/api/v2/verify").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        val body = JSONObject().put("app_id", appId).put("card", card).put("device_id", device).put("version", "1.0.0")
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        val answer = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
        // Accepted calls carry the code under data and refused ones under error; the tests expect
        // 0 for a valid key, 2001 for an unknown key and 2006 once the device is banned.
        return answer.optJSONObject("data")?.getInt("code") ?: answer.getJSONObject("error").getInt("code")
    }

    private fun newKey(app: AuthorApp): String {
        compose.runOnUiThread { vm.generateCards(app.appId, "duration", 30, 0, 1, null, "", 16, "", "alnum", "", 0) }
        await("keys") { it.generatedKeys.isNotEmpty() }
        // generatedKeys holds the keys of the last generation, here just one; done() then
        // dismisses the success message.
        return state.generatedKeys.single().also { done() }
    }

    /**
     * Only the selectable tab item is clicked, not other text with the same label.
     */
    private fun tab(label: String) = compose.onNode(isSelectable() and hasText(label)).performClick()

    private fun menu(item: String): String {
        // There is a single device row, so its ⋯ button is the only one.
        compose.onNodeWithText("⋯").performClick()
        compose.onNodeWithText(item).performClick()
        return done()
    }

    @Test
    fun deviceMenu() {
        signUp()
        val app = createApp()
        val key = newKey(app)
        assertEquals(0, verify(app.appId, key, "dev-1"))
        tab("设备")
        await("device") { s -> s.devices.singleOrNull()?.status == "active" }
        compose.onNodeWithText("设备码  dev-1").assertExists()

        compose.onNodeWithText("⋯").performClick()
        compose.onNodeWithText("修改备注").performClick()
        // The screen's only text field takes the note with spaces, and the note is saved trimmed
        // as lobby.
        compose.onNode(hasSetTextAction()).performTextReplacement("  lobby  ")
        compose.onNodeWithText("保存").performClick()
        assertEquals("备注已保存", done())
        await("note") { it.devices.single().note == "lobby" && it.editDevice == null }
        compose.onNodeWithText("备注  lobby").assertExists()

        assertEquals("使用次数已重置", menu("重置次数"))
        assertEquals("设备已封禁", menu("封禁"))
        await("banned") { it.devices.single().status == "banned" }
        // The ban reaches the server: the same key and device are now refused.
        assertEquals(2006, verify(app.appId, key, "dev-1"))
        assertEquals("设备已解封", menu("解封"))
        await("unbanned") { it.devices.single().status == "active" }
        assertEquals("设备已解绑", menu("解绑"))
        await("unbound") { it.devices.single().status == "unbound" }
        menu("封禁")
        menu("解封")
        // Unbanning a device that was unbound before the ban leaves it unbound rather than active.
        await("unbound again") { it.devices.single().status == "unbound" }

        compose.onNodeWithText("⋯").performClick()
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithText("确定删除设备 dev-1 吗？").assertExists()
        // The first 删除 is the menu item and the second is the confirm dialog's button.
        compose.onNodeWithText("删除").performClick()
        assertEquals("设备已删除", done())
        await("deleted") { it.devices.isEmpty() }
    }

    @Test
    fun logFiltersAndClear() {
        signUp()
        val alpha = createApp("Alpha")
        val beta = createApp("Beta")
        // Three log entries result: one accepted and one refused for Alpha, and one refused for
        // Beta.
        assertEquals(0, verify(alpha.appId, newKey(alpha), "d1"))
        assertEquals(2001, verify(alpha.appId, "WRONG-KEY", "d1"))
        assertEquals(2001, verify(beta.appId, "WRONG-KEY", "d2"))
        tab("日志")
        await("logs") { it.logs.size == 3 }

        compose.onNodeWithText("Alpha").performClick()
        // The app filter keeps Alpha's two entries; adding 失败 then keeps only its single refusal.
        await("app filter") { s -> s.logAppId == alpha.appId && s.logs.size == 2 && s.logs.all { it.appId == alpha.appId } }
        compose.onNodeWithText("失败").performClick()
        await("result filter") { s -> s.logResult == "fail" && s.logAppId == alpha.appId && s.logs.size == 1 }
        compose.onNodeWithText("失败 2001").assertExists()
        compose.onNodeWithText("全部应用").performClick()
        // 全部应用 drops the app filter but keeps 失败, so both refusals show.
        await("all apps, failures") { s -> s.logAppId == null && s.logs.size == 2 && s.logs.none { it.ok } }

        compose.onNodeWithText("清空日志").performClick()
        compose.onNodeWithText("确定清空全部应用的所有日志吗？此操作不受当前筛选限制。").assertExists()
        compose.onNodeWithText("清空").performClick()
        assertEquals("日志已清空", done())
        assertEquals(emptyList<LogItem>(), state.logs)
        // The server dropped them too: after one new call, only that one is listed.
        assertEquals(2001, verify(beta.appId, "AGAIN", "d2"))
        compose.onNodeWithText("全部").performClick()
        // 全部 clears the result filter, and the new entry's card is masked as A****N.
        await("after clear") { s -> s.logResult == null && s.logAppId == null && s.logs.singleOrNull()?.cardMask == "A****N" }
    }
}
