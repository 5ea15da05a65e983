package com.obmetor.author

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Runs stubs/server.py on a free port of this machine and collects the email codes it prints. */
class StubServer(private vararg val args: String) : ExternalResource() {
    lateinit var url: String
    private lateinit var process: Process
    private val lines = LinkedBlockingQueue<String>()

    public override fun before() {
        val port = ServerSocket(0).use { it.localPort }
        process = ProcessBuilder(listOf("python3", "stubs/server.py", "$port") + args).redirectErrorStream(true).start()
        thread(isDaemon = true) { process.inputStream.bufferedReader().forEachLine { lines.add(it) } }
        url = "http://127.0.0.1:$port"
        repeat(100) { if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return; Thread.sleep(100) }
        error("stub server did not start")
    }

    public override fun after() { process.destroy() }

    fun code(email: String, purpose: String): String {
        while (true) {
            val line = lines.poll(10, TimeUnit.SECONDS) ?: error("no $purpose code for $email")
            Regex("EMAIL_CODE $email $purpose (\\d+)").find(line)?.let { return it.groupValues[1] }
        }
    }
}

/** MainActivity against the stub server, with the steps that most jobs begin with. */
abstract class AuthorTest {
    init {
        // AndroidViewModelFactory keeps the first test's Application in a static field; each test
        // has its own, so the view model must not be handed the stale one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    @get:Rule(order = 0) val server = StubServer()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    val vm: AuthorViewModel get() = ViewModelProvider(compose.activity)[AuthorViewModel::class.java]
    val state: AuthorUiState get() = vm.ui.value

    fun await(what: String = "condition", condition: (AuthorUiState) -> Boolean) = awaitOn(vm, what, condition)

    /** Runs the main looper, where the view model's work resumes, until the condition holds. */
    fun awaitOn(model: AuthorViewModel, what: String = "condition", condition: (AuthorUiState) -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition(model.ui.value)) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: ${model.ui.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        compose.waitForIdle()
    }

    /** Waits for the message that an action ends with and dismisses it; fails on an error. */
    fun done(): String {
        await("message") { it.message != null || it.error != null }
        assertNull(state.error)
        val message = state.message!!
        vm.dismissMessage()
        return message
    }

    fun failure(): String {
        await("error") { it.error != null }
        return state.error!!.also { vm.dismissError() }
    }

    fun signUp(user: String = "alice", email: String = "$user@example.com", password: String = "password-123") {
        compose.runOnUiThread { vm.saveBaseUrl(server.url) }
        vm.dismissMessage()
        compose.runOnUiThread { vm.sendEmailCode(email, "register", user) }
        done()
        compose.runOnUiThread { vm.register(user, "Alice", email, server.code(email, "register"), password, password) }
        await("session") { it.session != null && !it.busy }
        vm.dismissMessage()
    }

    fun createApp(name: String = "Demo"): AuthorApp {
        compose.runOnUiThread { vm.createApp(name, 2, true) }
        done()
        await("app") { s -> s.apps.any { it.name == name } }
        return state.apps.first { it.name == name }
    }

    private fun assertNull(value: Any?) = org.junit.Assert.assertNull(value)
}
