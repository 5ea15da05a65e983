/*
 * Robolectric tests drive the author sign-in screen and its view model through members inherited
 * from AuthorTest (compose, vm, state, server, await, done, failure, signUp). They check that a
 * saved server address is persisted, that non-http addresses are rejected and a trailing slash is
 * trimmed, that a stored login is restored, and that a stale cookie returns to sign-in.
 */
package com.obmetor.author

import android.graphics.Bitmap
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.core.view.drawToBitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest : AuthorTest() {
    /** The start: the server address typed on the sign-in screen, then a screenshot of the screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun start() {
        // A system property can point the run at another server; otherwise the test server's url
        // is used.
        val address = System.getProperty("author.server") ?: server.url
        compose.onNodeWithText("作者登录").assertExists()
        compose.onNode(hasSetTextAction() and hasText("服务器地址")).performTextReplacement(address)
        // Waits until the state holds the typed address, so the click saves that value.
        await { it.baseUrl == address }
        compose.onNodeWithText("保存").performClick()
        assertEquals("服务器地址已保存", done())
        assertEquals(address, ConfigStore(compose.activity.application).baseUrl)
        File("target").mkdirs()
        // Renders the activity's root view to a PNG at quality 100 in the directory created above.
        File("target/screenshot.png").outputStream().use { compose.activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun serverAddressMustBeHttp() {
        compose.runOnUiThread { vm.saveBaseUrl("ftp://example.com") }
        assertTrue(failure().contains("http://"))
        compose.runOnUiThread { vm.saveBaseUrl("http://127.0.0.1:1/") }
        assertEquals("http://127.0.0.1:1", state.baseUrl)
    }

    @Test
    fun restoresStoredLogin() {
        signUp()
        // A new view model on the same application reads the stored login; loaded stats and an
        // empty app list show its refresh completed.
        val restored = AuthorViewModel(compose.activity.application)
        awaitOn(restored) { it.stats != null && it.apps.isEmpty() }
        assertEquals("alice", restored.ui.value.session?.username)
    }

    @Test
    fun expiredLoginReturnsToSignIn() {
        signUp()
        // Replaces the stored cookie with a stale session id, so the next refresh ends with no
        // session.
        ConfigStore(compose.activity.application).cookie = "aegis_author_sid=stale"
        compose.runOnUiThread { vm.refresh() }
        await("sign-in") { it.session == null }
        compose.onNodeWithText("作者登录").assertExists()
    }
}
