/*
 * Exercises the cards tab: generating keys, each card's menu, multi-select batch actions and the
 * batch history. Results are checked in the view model's state, in the rendered rows and, for one
 * option, in the stub server's own listing. openCards prepares a signed-up user with apps and one
 * chosen app; each test then acts through the UI or the view model and waits on done() for
 * confirmation. Rows are found by each card's masked key, and tapping a row opens its menu. http()
 * and bindDevice() talk to the server directly, either with the app's saved cookie or as a client
 * verifying a card.
 */
package com.obmetor.author

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTouchInput
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CardsTest : AuthorTest() {
    /** Signs up, creates the apps and opens the cards tab with the first app chosen by its button. */
    private fun openCards(vararg apps: String): List<AuthorApp> {
        signUp()
        await("notice") { it.startupNotice != null }
        compose.onNodeWithText("知道了").performClick()
        val created = apps.map { createApp(it) }
        // The tab is switched through the view model. The first node with the first app's name is
        // its button in the app chooser, and the wait on selectedAppId confirms the choice.
        compose.runOnUiThread { vm.setTab(2) }
        compose.onAllNodesWithText(apps[0])[0].performClick()
        await("app") { it.selectedAppId == created[0].appId }
        return created
    }

    private fun generate(appId: String, quantity: Int) {
        // Only the app and the quantity vary here; the wait checks that at least that many cards
        // are listed and that all of them belong to this app.
        compose.runOnUiThread { vm.generateCards(appId, "duration", 30, 0, quantity, null, "", 16, "", "alnum", "", 0) }
        done()
        await("cards") { it.cards.size >= quantity && it.cards.all { c -> c.appId == appId } }
    }

    /**
     * Unlike the AppsTest helper, this one does not scroll, so the field must already be composed.
     */
    private fun field(label: String, value: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)

    private fun http(path: String, body: JSONObject? = null): JSONObject {
        val c = URL(server.url + path).openConnection() as HttpURLConnection
        // The cookie saved in the app's ConfigStore is sent, so the request acts as the signed-in
        // author.
        c.setRequestProperty("Cookie", ConfigStore(compose.activity.application).cookie)
        // Setting doOutput makes HttpURLConnection send a POST; without a body the request stays a
        // GET.
        if (body != null) c.apply { doOutput = true; setRequestProperty("Content-Type", "application/json") }.outputStream.use { it.write(body.toString().toByteArray()) }
        // Only the reply's data object is returned; a reply without one makes getJSONObject throw.
        return JSONObject(c.inputStream.reader().readText()).getJSONObject("data")
    }

    /** A client verifies the card on a device, which binds that device to the card. */
    private fun bindDevice(card: CardItem) {
        http("/api/v2/verify", JSONObject().put("app_id", card.appId).put("card", card.fullKey).put("device_id", "dev-1"))
        // Selecting the app again reloads its cards, so the new device count appears in state.
        compose.runOnUiThread { vm.selectApp(card.appId) }
        await("device") { s -> s.cards.first { it.id == card.id }.deviceCount == 1 }
    }

    /**
     * Rows show only the masked key, so that text finds a card's row.
     */
    private fun row(card: CardItem) = compose.onNodeWithText(card.keyMask)

    private fun tapMenu(card: CardItem, item: String) {
        row(card).performClick()
        compose.onNodeWithText(item).performClick()
    }

    /** Jobs 21 and 22: every option of the generate dialog reaches the keys, and the list follows the chosen app. */
    @Test
    fun generateAndList() {
        val (demo, other) = openCards("Demo", "Other")
        compose.onNodeWithText("生成卡密").performClick()
        // The dialog's only switch changes the kind; the asserts expect count cards with 7 uses.
        compose.onNode(isToggleable()).performClick()
        field("可用次数", "7")
        field("生成数量", "3")
        field("最多设备数（留空按应用）", "4")
        field("备注", " vip ")
        field("长度", "6")
        field("前缀", "AB")
        // The charset chip may lie below the visible part of the dialog, so it is scrolled to
        // first.
        compose.onNodeWithText("digits").performScrollTo().performClick()
        field("卡密等级", "5")
        compose.waitForIdle()
        compose.onNodeWithText("生成").performClick()
        // The success message is a header line followed by one key per line; dropping the first
        // line leaves the three keys.
        val keys = done().lines().drop(1)
        await("cards") { it.cards.size == 3 }
        assertEquals(keys.sorted(), state.cards.map { it.fullKey }.sorted())
        // With prefix AB, length 6 and digits, each key is AB followed by six digits, for example
        // AB042917.
        keys.forEach { assertTrue(it, Regex("AB\\d{6}").matches(it)) }
        state.cards.forEach { assertEquals(listOf("count", 7, 4, "vip"), listOf(it.kind, it.totalCount, it.maxDevices, it.note)) }
        compose.onNodeWithText("共 3 张").assertExists()
        compose.onAllNodesWithText("0/7 次").assertCountEquals(3)
        // card_level is compared in the server's listing of the app's cards, while the other
        // options are compared in state.
        val items = http("/admin/api/cards?app_id=${demo.appId}").getJSONArray("items")
        assertEquals(5, items.getJSONObject(0).getInt("card_level"))

        // The other app gets a custom key lasting 2 days, and its list then shows only that card.
        compose.runOnUiThread { vm.generateCards(other.appId, "duration", 2, 0, 1, null, "", 16, "", "alnum", "MY-KEY-1", 0) }
        done()
        await("other") { it.cards.map { c -> c.fullKey } == listOf("MY-KEY-1") }
        compose.onNodeWithText("2 天").assertExists()
        // Tapping the first Demo node switches the list back to the first app's three cards.
        compose.onAllNodesWithText("Demo")[0].performClick()
        await("demo") { it.cards.size == 3 && it.cards.all { c -> c.appId == demo.appId } }

        // 4 of the 100 cards are spent; more than the rest is refused, and a second tap while busy is dropped.
        val gen = { n: Int -> vm.generateCards(demo.appId, "duration", 1, 0, n, null, "", 16, "", "alnum", "", 0) }
        // With 96 left, a request for 97 is refused. The second refusal then reports 94, which is
        // 96 minus one run of 2; if both gen(2) calls had run, it would report 92.
        compose.runOnUiThread { gen(97) }
        assertEquals("卡密额度不足（剩余 96）", failure())
        compose.runOnUiThread { gen(2); gen(2) }
        done()
        compose.runOnUiThread { gen(95) }
        assertEquals("卡密额度不足（剩余 94）", failure())
    }

    /** Job 23: one card's menu. */
    @Test
    fun cardMenu() {
        val (demo) = openCards("Demo")
        generate(demo.appId, 1)
        val card = state.cards[0]
        tapMenu(card, "复制卡密")
        val clip = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard must hold the full key, not the mask shown on the row.
        assertEquals(card.fullKey, clip.primaryClip!!.getItemAt(0).text.toString())

        tapMenu(card, "备注")
        field("备注", "  hello ")
        compose.waitForIdle()
        compose.onNodeWithText("保存").performClick()
        assertEquals("备注已保存", done())
        // The note is saved trimmed, as hello without the spaces.
        await("note") { it.cards[0].note == "hello" }

        // The card is read from state again before each menu, so tapMenu finds the row through the
        // latest copy.
        tapMenu(state.cards[0], "封禁")
        assertEquals("卡密已封禁", done())
        await("banned") { it.cards[0].status == "banned" }
        compose.onNodeWithText("已封禁").assertExists()
        tapMenu(state.cards[0], "解封")
        done()
        await("active") { it.cards[0].status == "active" }
        // 设为封禁 and 设为正常 are a second pair of items that set the same two statuses.
        tapMenu(state.cards[0], "设为封禁")
        done()
        await("banned") { it.cards[0].status == "banned" }
        tapMenu(state.cards[0], "设为正常")
        done()
        await("active") { it.cards[0].status == "active" }

        tapMenu(state.cards[0], "关闭设备验证")
        assertEquals("已关闭设备验证", done())
        await("off") { it.cards[0].bindDevice == false }
        tapMenu(state.cards[0], "开启设备验证")
        done()
        await("on") { it.cards[0].bindDevice == true }

        // A device is bound first, so the reset has one to clear.
        bindDevice(state.cards[0])
        tapMenu(state.cards[0], "重置设备")
        assertEquals("已解绑该卡全部设备", done())
        await("reset") { it.cards[0].deviceCount == 0 }

        // The last menu row lies below the small test screen's dialog, so it is clicked through its action.
        fun askDelete() { row(state.cards[0]).performClick(); compose.onNodeWithText("删除").performSemanticsAction(SemanticsActions.OnClick) }
        askDelete()
        // Cancelling leaves the card in place, as the size check confirms.
        compose.onNodeWithText("取消").performClick()
        compose.waitForIdle()
        assertEquals(1, state.cards.size)
        askDelete()
        // This 删除 is the confirm dialog's button; the menu has closed, so the text matches a
        // single node.
        compose.onNodeWithText("删除").performClick()
        assertEquals("卡密已删除", done())
        await("deleted") { it.cards.isEmpty() }
    }

    /** Job 24: long-press selects, taps toggle, and the batch sheet acts on the selection. */
    @Test
    fun batchActions() {
        val (demo) = openCards("Demo")
        generate(demo.appId, 3)
        val (a, b, c) = state.cards
        fun select(vararg cards: CardItem) {
            // After the long press, 关闭 is tapped. Each further tap then adds a card to the
            // selection, and the batch button's label carries the count, for example 批量操作(2) for a
            // and b.
            row(cards[0]).performTouchInput { longClick() }
            compose.onNodeWithText("关闭").performClick()
            cards.drop(1).forEach { row(it).performClick() }
            compose.onNodeWithText("批量操作(${cards.size})").performClick()
        }
        // Every batch ends with done(), so each one must show a message before the next selection.
        fun batch(action: String, vararg cards: CardItem) { select(*cards); compose.onNodeWithText(action).performClick(); done() }
        batch("封禁", a, b)
        await("ban") { s -> s.cards.map { it.status } == listOf("banned", "banned", "active") }
        batch("解封", b)
        await("unban") { s -> s.cards.map { it.status } == listOf("banned", "active", "active") }
        batch("关闭设备验证", a, c)
        // b was never switched, so its bindDevice stays null while a and c read false.
        await("off") { s -> s.cards.map { it.bindDevice } == listOf(false, null, false) }
        batch("开启设备验证", c)
        await("on") { s -> s.cards.map { it.bindDevice } == listOf(false, null, true) }
        bindDevice(b)
        batch("解绑设备", b)
        await("unbind") { s -> s.cards[1].deviceCount == 0 }
        batch("删除", c)
        // The batch delete removes only c and leaves a and b in their order.
        await("delete") { s -> s.cards.map { it.id } == listOf(a.id, b.id) }
        row(a).performTouchInput { longClick() }
        compose.onNodeWithText("关闭").performClick()
        row(b).performClick()
        // 删除所选 deletes the whole selection at once, and the message counts the two cards.
        compose.onNodeWithText("删除所选").performClick()
        assertEquals("已删除 2 张卡密", done())
        await("empty") { it.cards.isEmpty() }
    }

    /** Job 25: the batch history lists the batches and deletes one only after confirming. */
    @Test
    fun batchHistory() {
        // HttpURLConnection asks the proxy selector on the calling thread; Android refuses network
        // I/O on the main thread, so the listings must be fetched off it.
        val onMain = mutableListOf<String>()
        val proxies = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            // Every lookup is answered with no proxy, and the path is recorded only when the
            // lookup happens on the main looper.
            override fun select(uri: URI) = listOf(Proxy.NO_PROXY).also { if (Looper.myLooper() == Looper.getMainLooper()) onMain += uri.path }
            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) = Unit
        })
        // The default selector is shared by the whole JVM, so it is restored even when the test
        // fails.
        try { history() } finally { ProxySelector.setDefault(proxies) }
        // An empty list means that no connection was opened on the main thread.
        assertEquals(emptyList<String>(), onMain)
    }

    private fun history() {
        val (demo) = openCards("Demo")
        generate(demo.appId, 2)
        generate(demo.appId, 3)
        compose.onNodeWithText("批次记录").performClick()
        await("batches") { it.batches.size == 2 }
        // The newer batch of three is listed before the older batch of two.
        val (newer, older) = state.batches
        assertEquals(listOf(3, 2), listOf(newer.total, older.total))
        compose.onNodeWithText(older.batchNo, substring = true).assertExists()
        // Index 1 is the older batch's delete button, as the dialog text checked next confirms;
        // index 0 belongs to the newer batch.
        compose.onAllNodesWithText("删除")[1].performClick()
        compose.onNodeWithText("删除批次 ${older.batchNo} 及其全部卡密？").assertExists()
        compose.onNodeWithText("取消").performClick()
        compose.onAllNodesWithText("删除")[1].performClick()
        // While the dialog is open, its confirm button is the third 删除 node.
        compose.onAllNodesWithText("删除")[2].performClick()
        assertEquals("批次已删除", done())
        // Deleting the batch also removes its two cards, which leaves the newer batch and its
        // three cards.
        await("deleted") { s -> s.batches.map { it.batchNo } == listOf(newer.batchNo) && s.cards.size == 3 }
    }
}
