/*
 * Drives the one-click integration builders end to end. Each test gets an app through the view
 * model, writes small sources or zipped projects into the cache directory, and passes their Uris
 * to OneClickIntegration. It then unpacks the returned bytes and checks the injected guard text,
 * the output file names and the refusal messages. The C++ and shell results are also compiled or
 * run as real processes in the work folder against the test server, so those tests need g++ and sh
 * on the machine. Every builder is fed its own output a second time and must refuse it as already
 * integrated; this ties each guard marker to the builder's detection.
 */
package com.obmetor.author

import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class IntegrationTest : AuthorTest() {
    /**
     * A getter rather than a stored value, so each use reads whatever activity the compose rule
     * holds at that moment.
     */
    private val context get() = compose.activity
    /**
     * Created on first use under the cache directory; run() starts every process here, so relative
     * names such as tool.cpp and job.sh resolve inside it.
     */
    private val work by lazy { File(context.cacheDir, "work").apply { mkdirs() } }

    /**
     * A later call with the same name overwrites the earlier file, as happens when the patched my
     * tool.cpp is fed back in.
     */
    private fun file(name: String, text: String): Uri = file(name, text.toByteArray())
    private fun file(name: String, bytes: ByteArray): Uri = Uri.fromFile(File(context.cacheDir, name).apply { writeBytes(bytes) })

    /**
     * Closing the ZipOutputStream through use() happens before toByteArray, so the archive's end
     * records are already in the buffer when it is read.
     */
    private fun zip(vararg entries: Pair<String, String>) = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { z -> entries.forEach { (n, t) -> z.putNextEntry(ZipEntry(n)); z.write(t.toByteArray()); z.closeEntry() } }
    }.toByteArray()

    /**
     * The sequence ends when nextEntry returns null. Entries keep their zip order in the map,
     * which the ordered key-list assertion relies on, and a repeated entry name keeps only its
     * last content.
     */
    private fun unzip(bytes: ByteArray): Map<String, String> = ZipInputStream(bytes.inputStream()).use { z ->
        generateSequence { z.nextEntry }.associate { it.name to z.readBytes().decodeToString() }
    }

    /** The app as the detail screen holds it, with secret and wrap key. */
    private fun detailApp(): AuthorApp {
        signUp()
        val app = createApp()
        compose.runOnUiThread { vm.openAppDetail(app) }
        // Waits for the loaded detail and for busy to clear before toggling wrap on that app.
        await("detail") { it.selectedAppDetail != null && !it.busy }
        compose.runOnUiThread { vm.setWrapEnabled(app.id, true) }
        done()
        // Returns the detail held in state, not the created app, because only the detail is
        // checked here to carry both a secret and a wrap key.
        return state.selectedAppDetail!!.also { assertTrue(it.secret != null && it.wrapKey != null) }
    }

    private fun key(app: AuthorApp, kind: String): String {
        // The fifth argument is the quantity, as in MainScreenTest's generate, so this asks for
        // exactly one key; single() fails the test if any other count arrives.
        compose.runOnUiThread { vm.generateCards(app.appId, kind, 30, 5, 1, null, "", 16, "", "alnum", "", 0) }
        await("keys") { it.generatedKeys.isNotEmpty() }
        return state.generatedKeys.single()
    }

    /** Runs with closed stdin and a time limit; keeps 64 KB of output. */
    private fun run(vararg command: String, env: Map<String, String> = emptyMap()): Pair<Int, String> {
        // stderr is merged into stdout so one reader sees both. stdin is /dev/null, so a program
        // that reads input gets end of file instead of stalling until the time limit.
        val process = ProcessBuilder(*command).directory(work).redirectErrorStream(true)
            .redirectInput(File("/dev/null")).apply { environment().putAll(env) }.start()
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        // Drains output on its own thread so the process never blocks on a full pipe. Once the
        // buffer reaches 64 KB, later chunks are read and dropped; the last kept chunk can push it
        // up to 8191 bytes past that.
        val reader = thread { process.inputStream.use { while (true) { val n = it.read(buffer); if (n < 0) break; if (out.size() < 65536) out.write(buffer, 0, n) } } }
        val exited = process.waitFor(60, TimeUnit.SECONDS)
        // A process still running after 60 seconds is killed and reaped, and the pair then reports
        // -1 instead of an exit code.
        if (!exited) process.destroyForcibly().waitFor()
        // The join is bounded, so a reader that never sees end of stream cannot hang the test.
        reader.join(10_000)
        // Only the first 4000 characters come back, because the output doubles as the assertion
        // message.
        return (if (exited) process.exitValue() else -1) to out.toString("UTF-8").take(4000)
    }

    @Test
    fun manualSectionsAndDownloads() {
        signUp()
        createApp()
        // Matching only the selectable node with this label keeps the click off any other text
        // that reads the same.
        compose.onNode(isSelectable() and hasText("应用")).performClick()
        compose.onNodeWithText("Demo").performClick()
        await("detail") { it.selectedAppDetail != null }
        compose.onNodeWithText("对接文档").performClick()
        compose.onNodeWithText("客户端启动时", substring = true).assertExists()
        // One node before the click and two after show that the click opened content repeating the
        // heading's text.
        compose.onAllNodesWithText("响应格式").assertCountEquals(1)
        compose.onNodeWithText("响应格式").performClick()
        compose.onAllNodesWithText("响应格式").assertCountEquals(2)
        compose.onNodeWithText("message 可直接展示给用户", substring = true).assertExists()

        val downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        // A directory at the document's target path forces the first download to fail with a
        // failure toast. Deleting it lets the second attempt write the file.
        val saved = File(downloads, "神盾认证对接文档.md").apply { mkdirs() }
        compose.onNodeWithText("下载").performClick()
        compose.onNodeWithText("文档").performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载失败"))
        saved.delete()
        compose.onNodeWithText("下载").performClick()
        compose.onNodeWithText("文档").performClick()
        val manual = context.assets.open("yemeng_manual.md").readBytes().decodeToString()
        // The saved document must equal the bundled asset text exactly.
        assertEquals(manual, File(downloads, "神盾认证对接文档.md").readText())
        compose.onNodeWithText("下载").performClick()
        compose.onNodeWithText("示例").performClick()
        val examples = unzip(File(downloads, "神盾认证-示例.zip").readBytes())
        assertEquals(manual, examples["yemeng_manual.md"])
        // The examples archive holds seven entries, one of which is the same manual.
        assertEquals(7, examples.size)
    }

    @Test
    fun cppAndShellGuardsAcceptAppKeyOnly() {
        val app = detailApp()
        // A count-kind key. The C++ run below is its first verification and the shell run its
        // second, so the remaining count reported drops from 4 to 3.
        val key = key(app, "count")
        val source = file("my tool.cpp", "#include <iostream>\nint main(int argc, char** argv) {\n    std::cout << \"BODY RAN\" << std::endl;\n    return 0;\n}\n")
        // displayName keeps the space; only the name inside the output zip changes.
        assertEquals("my tool.cpp", OneClickIntegration.displayName(context, source))
        val result = OneClickIntegration.build(context, app, listOf(source))
        assertEquals(1 to emptyList<String>(), result.fileCount to result.errors)
        val files = unzip(result.zip)
        // The space becomes an underscore, and the shared header is listed before the source. The
        // comparison is order-sensitive.
        assertEquals(listOf("yemeng_all.h", "my_tool.cpp"), files.keys.toList())
        val patched = files.getValue("my_tool.cpp")
        // The refusal names the file as it was given, followed by the already-integrated text.
        assertEquals(listOf("my tool.cpp：已经对接过"), OneClickIntegration.build(context, app, listOf(file("my tool.cpp", patched))).errors)

        // Android's /sdcard stands in as a folder of this run.
        File(work, "yemeng_all.h").writeText(files.getValue("yemeng_all.h"))
        File(work, "tool.cpp").writeText(patched.replace("\"/sdcard/", "\"${work.absolutePath}/"))
        // Compiles the patched source; on failure the compiler log becomes the assertion message.
        val (built, log) = run("g++", "-std=c++17", "-o", "tool", "tool.cpp")
        assertEquals(log, 0, built)
        // The server address reaches the guard through the YEMENG_API environment variable of each
        // run.
        val env = mapOf("YEMENG_API" to server.url)
        val (ok, okOut) = run("$work/tool", key, env = env)
        assertTrue(okOut, ok == 0 && okOut.contains("剩余 4 次") && okOut.contains("BODY RAN"))
        val (bad, badOut) = run("$work/tool", "NOT-A-KEY", env = env)
        // An unknown key must end with exit code 1 and error 2001 without ever printing the
        // original program's output.
        assertTrue(badOut, bad == 1 && badOut.contains("验证失败 [2001]") && !badOut.contains("BODY RAN"))

        val shell = OneClickIntegration.build(context, app, listOf(file("job.sh", "#!/bin/sh\necho BODY RAN\n")))
        val script = unzip(shell.zip).also { assertEquals(setOf("job.sh"), it.keys) }.getValue("job.sh")
        // The guard goes directly after the shebang line, and the original script is kept
        // unchanged at the end.
        assertTrue(script.startsWith("#!/bin/sh\n# ===== YEMENG_SH_GUARD") && script.endsWith("echo BODY RAN\n"))
        assertEquals(listOf("job.sh：已经对接过"), OneClickIntegration.build(context, app, listOf(file("job.sh", script))).errors)
        File(work, "job.sh").writeText(script)
        // Card and device files are redirected into the work folder, and the card itself is passed
        // in YEMENG_CARD.
        val shEnv = env + mapOf("YEMENG_CARD_FILE" to "$work/km", "YEMENG_DEVICE_FILE" to "$work/imei")
        val (shOk, shOkOut) = run("sh", "job.sh", env = shEnv + ("YEMENG_CARD" to key))
        assertTrue(shOkOut, shOk == 0 && shOkOut.contains("剩余 3 次") && shOkOut.contains("BODY RAN"))
        val (shBad, shBadOut) = run("sh", "job.sh", env = shEnv + ("YEMENG_CARD" to "NOT-A-KEY"))
        assertTrue(shBadOut, shBad == 1 && shBadOut.contains("验证失败 [2001]") && !shBadOut.contains("BODY RAN"))
    }

    @Test
    fun luaJavaAndAndroLuaBuildsAndRefusals() {
        val app = detailApp()
        // For a single Lua file, the result's zip field holds the patched script itself rather
        // than an archive, so it is decoded directly.
        val luaText = OneClickIntegration.buildLua(context, app, file("game.lua", "print('game')")).zip.decodeToString()
        // The guard is prepended, the app id appears as a quoted string, and the original line
        // follows a newline at the very end.
        assertTrue(luaText.startsWith("-- ===== YEMENG_GG_GUARD") && luaText.contains("\"${app.appId}\"") && luaText.endsWith("\nprint('game')"))
        // Unlike the C++ and shell refusals, this message carries no file name prefix.
        assertEquals(listOf("文件已经对接过"), OneClickIntegration.buildLua(context, app, file("game.lua", luaText)).errors)

        val project = file("proj.zip", zip(
            "app/src/main/AndroidManifest.xml" to "<manifest package=\"com.demo\">\n<application/>\n</manifest>",
            "app/src/main/java/com/demo/Main.java" to "package com.demo;\nclass Main extends Activity {\n  void onCreate(Bundle b) {\n    super.onCreate(b);\n  }\n}"))
        val java = OneClickIntegration.buildJavaZip(context, app, project)
        val javaFiles = unzip(java.zip)
        // The login call lands directly after super.onCreate, on its own line indented eight
        // spaces.
        assertTrue(javaFiles.getValue("app/src/main/java/com/demo/Main.java").contains("super.onCreate(b);\n        YemengAuth.showLogin(this);"))
        // A helper class is added in the activity's package and carries the app id.
        assertTrue(javaFiles.getValue("app/src/main/java/com/demo/YemengAuth.java").let { it.startsWith("package com.demo;") && it.contains("\"${app.appId}\"") })
        assertTrue(javaFiles.getValue("app/src/main/AndroidManifest.xml").contains("<uses-permission android:name=\"android.permission.INTERNET\" />"))
        // Feeding the output zip back in is refused as an already integrated project.
        assertEquals(listOf("项目已经对接过"), OneClickIntegration.buildJavaZip(context, app, file("proj.zip", java.zip)).errors)

        val alp = OneClickIntegration.buildAlp(context, app, file("demo.alp", zip("main.lua" to "print('app')", "init.lua" to "appname='x'")))
        val alpFiles = unzip(alp.zip)
        val main = alpFiles.getValue("main.lua")
        assertTrue(main.startsWith("-- ===== YEMENG_ANDROLUA_GUARD") && main.contains("print('app')") && main.contains("\"${app.appId}\""))
        // Five image assets are added under src/, and init.lua passes through.
        assertTrue(listOf("login", "unbind", "hide", "show", "error").all { "src/yemeng_$it.png" in alpFiles } && "init.lua" in alpFiles)
        assertEquals(listOf("项目已经对接过"), OneClickIntegration.buildAlp(context, app, file("demo.alp", alp.zip)).errors)

        val cpp = "int main() { return 0; }"
        // Returns fileCount paired with errors, so each refusal below can be checked in one
        // assertion.
        fun build(vararg uris: Uri) = OneClickIntegration.build(context, app, uris.toList()).let { it.fileCount to it.errors }
        // A source without int main is refused, and nothing is counted as built.
        assertEquals(0 to listOf("lib.cpp：没有找到 int main(...) 函数"), build(file("lib.cpp", "int helper() { return 1; }")))
        // Two .cpp files are refused together; neither is processed.
        assertEquals(0 to listOf("一次只支持注入一个 .cpp 文件"), build(file("a.cpp", cpp), file("b.cpp", cpp)))
        val noManifest = OneClickIntegration.buildJavaZip(context, app, file("p.zip", zip("src/Main.java" to "class Main extends Activity { void onCreate() {} }")))
        assertEquals(0 to listOf("缺少 AndroidManifest.xml"), noManifest.fileCount to noManifest.errors)
        // A main.lua inside a subfolder does not count; only the archive root is searched.
        val nested = OneClickIntegration.buildAlp(context, app, file("p.alp", zip("proj/main.lua" to "print(1)")))
        assertEquals(0 to listOf("项目缺少 main.lua"), nested.fileCount to nested.errors)
    }
}
