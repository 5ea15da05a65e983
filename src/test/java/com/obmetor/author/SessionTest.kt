/*
 * Walks the sign-in screen and the account exits: registration with an emailed code, login with a
 * login code, a reset code from the password dialog, and logout behind a confirmation. Input goes
 * through fields matched by label, and buttons are scrolled into view before each click. Each step
 * checks the message or error that done() or failure() returns, along with the session in state.
 */
package com.obmetor.author

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest : AuthorTest() {
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Scrolls first, so buttons below the visible part of the form still receive the click.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Jobs 3 and 4: register on the sign-in screen, with the register code sent from it. */
    @Test
    fun register() {
        val email = "alice@example.com"
        field("服务器地址").performTextReplacement(server.url)
        // Waiting for baseUrl keeps the following requests from reaching any earlier address.
        await { it.baseUrl == server.url }
        click("没有账号，去注册")
        field("用户名").performTextReplacement("alice")
        field("显示名称").performTextReplacement("Alice")
        click("发送验证码")
        // Sending a code before the email is filled is refused.
        assertEquals("请填写邮箱", failure())
        field("邮箱").performTextReplacement(email)
        click("发送验证码")
        assertEquals("验证码已发送", done())
        field("邮箱验证码").performTextReplacement(server.code(email, "register"))
        field("密码").performTextReplacement("password-123")
        field("确认密码").performTextReplacement("password-124")
        click("注册")
        // A confirmation differing by one character blocks registration.
        assertEquals("两次输入的密码不一致", failure())
        field("确认密码").performTextReplacement("password-123")
        click("注册")
        await("session") { it.session != null }
        assertEquals("注册成功", done())
        assertEquals("Alice", state.session!!.displayName)
        assertEquals(email, state.session!!.email)
    }

    /** Jobs 4 and 5: log in with a login code from the sign-in screen; a repeated call while busy is dropped. */
    @Test
    fun login() {
        val email = "alice@example.com"
        signUp()
        compose.runOnUiThread { vm.logout() }
        await("signed out") { it.session == null }
        field("用户名").performTextReplacement("alice")
        field("邮箱").performTextReplacement(email)
        click("发送验证码")
        assertEquals("验证码已发送", done())
        field("邮箱验证码").performTextReplacement(server.code(email, "login"))
        field("密码").performTextReplacement("password-999")
        click("登录")
        // A wrong password with a valid login code still fails.
        assertEquals("用户名或密码错误", failure())
        field("密码").performTextReplacement("password-123")
        click("登录")
        await("session") { it.session != null }
        assertEquals("登录成功", done())

        compose.runOnUiThread { vm.logout() }
        await("signed out") { it.session == null }
        compose.runOnUiThread { vm.sendEmailCode(email, "login") }
        done()
        val code = server.code(email, "login")
        // The second call would spend the used code again and fail.
        compose.runOnUiThread { vm.login("alice", "password-123", code); vm.login("alice", "password-123", code) }
        await("session") { it.session != null && !it.busy }
        // After the session arrives, waits another half second so a second login, had it run,
        // would have time to report its error.
        val end = System.currentTimeMillis() + 500
        await { System.currentTimeMillis() > end }
        assertNull(state.error)
    }

    /** Jobs 4 and 6: the reset code from the password dialog; log out only after confirming. */
    @Test
    fun resetCodeAndLogout() {
        signUp()
        compose.onNode(isSelectable() and hasText("我的")).performClick()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("软件设置"))
        compose.onNodeWithText("软件设置").performClick()
        await { it.tab == 5 }
        compose.onNodeWithText("修改密码").performClick()
        compose.onNodeWithText("发送").performClick()
        assertEquals("验证码已发送", done())
        // Fetching the reset code checks that the dialog requested one; its value is not used.
        server.code("alice@example.com", "reset")
        compose.onNodeWithText("取消").performClick()

        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("退出登录"))
        compose.onNodeWithText("退出登录").performClick()
        compose.onNodeWithText("取消").performClick()
        compose.onNodeWithText("确定退出当前账号吗？").assertDoesNotExist()
        // Cancelling the confirmation keeps the session.
        assertNotNull(state.session)
        compose.onNodeWithText("退出登录").performClick()
        compose.onNodeWithText("退出").performClick()
        await("signed out") { it.session == null }
        compose.onNodeWithText("作者登录").assertExists()
        // Logging out leaves the stored cookie empty.
        assertEquals("", ConfigStore(compose.activity.application).cookie)
    }
}
