/*
 * Produces copies of a developer's project with a card-key login check spliced in, returning the
 * output bytes and any user-facing messages in a Result. There are four entry points: build
 * handles one C++ or shell file, buildLua a GameGuardian Lua script, buildJavaZip a zipped Android
 * Java project, and buildAlp a zipped AndroLua project. Each one reads its input through the
 * ContentResolver and refuses input that already carries its guard marker. It then fills a
 * template from the app's assets, replacing the __API__, __APP_ID__, __APP_SECRET__, __WRAP_KEY__
 * and version placeholders with AuthorApp values escaped for the target language, and emits a ZIP
 * or plain bytes. Calls share no state; the object holds only a compiled regex.
 */
package com.obmetor.author

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object OneClickIntegration {
    /**
     * zip holds the produced bytes: a ZIP archive, or plain script text for buildLua. An empty
     * array with fileCount 0 means nothing was produced. The errors list can be non-empty even on
     * success in build, where rejected files are reported alongside the one accepted file.
     */
    data class Result(val zip: ByteArray, val fileCount: Int, val errors: List<String>)

    /**
     * Finds the first "int main(" and captures everything up to the first ')'. For "int main(int
     * argc, char** argv) {" group 1 is "int argc, char** argv"; for "int main()" it is the empty
     * string.
     */
    private val mainPattern = Regex("""\bint\s+main\s*\(([^)]*)\)""")

    /**
     * Each picked uri is checked on its own. A rejected file adds a message and is skipped, so one
     * bad pick does not stop the loop. The two shell assets are opened outside any try, so if
     * either is missing an IOException escapes, even when only .cpp files were picked.
     */
    @Throws(IOException::class)
    fun build(context: Context, app: AuthorApp, uris: List<Uri>): Result {
        val errors = mutableListOf<String>()
        val files = mutableListOf<Pair<String, String>>()
        val shellTemplate = context.assets.open("yemeng_shell_template.sh").bufferedReader().use { it.readText() }
        val shellEmbed = context.assets.open("yemeng_http_embed.sh").bufferedReader().use { it.readText() }
        uris.forEach { uri ->
            val name = displayName(context, uri) ?: "source.cpp"
            val isCpp = name.endsWith(".cpp", ignoreCase = true)
            val isShell = name.endsWith(".sh", ignoreCase = true)
            if (!isCpp && !isShell) {
                errors += "$name：只支持 .cpp 或 .sh 文件"
                return@forEach
            }
            // A thrown exception and a null stream both yield null and skip the file, but only the
            // exception records a message.
            val source = (try {
                context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
            } catch (error: Exception) {
                errors += "$name：读取失败 ${error.message}"
                null
            }) ?: return@forEach
            // Both markers are checked whatever the file type. YEMENG_MAIN_GUARD is the text
            // injectMain writes into its block, so a second run over an already patched file stops
            // here.
            if (source.contains("YEMENG_MAIN_GUARD") || source.contains("YEMENG_SH_GUARD")) {
                errors += "$name：已经对接过"
                return@forEach
            }
            // Shell files need no main() lookup; the whole script is wrapped by injectShell.
            if (isShell) {
                val injected = injectShell(source, app, shellTemplate, shellEmbed)
                files += name to injected
                return@forEach
            }
            val match = mainPattern.find(source) ?: run {
                errors += "$name：没有找到 int main(...) 函数"
                return@forEach
            }
            // The first '{' after the match's closing parenthesis is taken as the start of main's
            // body. If no '{' follows at all, the file is rejected.
            val brace = source.indexOf('{', match.range.last + 1)
            if (brace < 0) {
                errors += "$name：main 函数没有函数体"
                return@forEach
            }
            // The trimmed parameter text is what injectMain uses to decide whether argc and argv
            // are forwarded into the guard block.
            val args = match.groupValues[1].trim()
            val injected = injectMain(source, brace, args, app)
            files += name to injected
        }
        /**
         * Exactly one accepted file is required. With none, only the collected messages come back.
         * With two or more, one extra message is added and nothing is zipped, even though each
         * file was already processed.
         */
        if (files.size != 1) {
            if (files.isEmpty()) return Result(ByteArray(0), 0, errors)
            errors += "一次只支持注入一个 .cpp 文件"
            return Result(ByteArray(0), 0, errors)
        }
        /**
         * The header is read for every single-file case, including shell output that does not get
         * it, so a missing asset also blocks a .sh result.
         */
        val header = try {
            context.assets.open("yemeng_all.h").use { it.readBytes() }
        } catch (e: Exception) {
            return Result(ByteArray(0), 0, errors + "缺少 yemeng_all.h 资源")
        }
        val output = ByteArrayOutputStream()
        ZipOutputStream(output).use { zip ->
            val (name, content) = files[0]
            // Only C++ output gets yemeng_all.h beside it, because injectMain adds an #include for
            // that name; shell output is a single entry.
            if (name.endsWith(".cpp", ignoreCase = true)) {
                zip.putNextEntry(ZipEntry("yemeng_all.h"))
                zip.write(header)
                zip.closeEntry()
            }
            // The entry name is sanitized by safeName. For example, "my file(1).cpp" is stored as
            // "my_file_1_.cpp".
            val safe = safeName(name)
            zip.putNextEntry(ZipEntry(safe))
            zip.write(content.toByteArray())
            zip.closeEntry()
        }
        /**
         * fileCount is always 1 here, since every other count returned earlier.
         */
        return Result(output.toByteArray(), files.size, errors)
    }

    /**
     * Returns the filled guard script followed by the original source as plain bytes, not a ZIP.
     * Every failure returns at once with a single message and a count of 0.
     */
    fun buildLua(context: Context, app: AuthorApp, uri: Uri): Result {
        val source = (try {
            context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        } catch (e: Exception) {
            return Result(ByteArray(0), 0, listOf("读取失败 ${e.message}"))
        }) ?: return Result(ByteArray(0), 0, listOf("无法读取文件"))
        if (source.contains("YEMENG_GG_GUARD")) return Result(ByteArray(0), 0, listOf("文件已经对接过"))
        val guard = try {
            context.assets.open("yemeng_gg_guard.lua").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            return Result(ByteArray(0), 0, listOf("缺少 GameGuardian 模板"))
        }
        // A blank version (empty or only whitespace) becomes "1.0.0". Each value is escaped for a
        // double-quoted Lua string before it is substituted.
        val rendered = guard
            .replace("__API__", "https://auth.example")
            .replace("__APP_ID__", luaEscape(app.appId))
            .replace("__APP_SECRET__", luaEscape(app.secret.orEmpty()))
            .replace("__WRAP_KEY__", luaEscape(app.wrapKey.orEmpty()))
            .replace("__VERSION__", luaEscape(app.version.ifBlank { "1.0.0" }))
        // The guard comes first so it runs before the original script. The inserted newline keeps
        // the template's last line from merging with the script's first line.
        return Result((rendered + "\n" + source).toByteArray(), 1, emptyList())
    }

    /**
     * Unpacks the whole project into memory, adds a login call to one Activity, adds an auth class
     * and any missing permissions, then repacks everything. linkedMapOf keeps the input entry
     * order; new paths are appended at the end.
     */
    @Throws(IOException::class)
    fun buildJavaZip(context: Context, app: AuthorApp, uri: Uri): Result {
        val bytes = (try {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            return Result(ByteArray(0), 0, listOf("读取失败 ${e.message}"))
        }) ?: return Result(ByteArray(0), 0, listOf("无法读取项目"))
        val entries = linkedMapOf<String, ByteArray>()
        try {
            ZipInputStream(bytes.inputStream()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    // Directory entries are dropped, so the output holds only files, with folders
                    // implied by their paths. A repeated entry name overwrites the earlier bytes
                    // but keeps the earlier position.
                    if (!entry.isDirectory) entries[entry.name] = zip.readBytes()
                    zip.closeEntry()
                    entry = zip.nextEntry
                }
            }
        } catch (e: Exception) {
            // Any read error, including a malformed archive, collapses into this one message.
            return Result(ByteArray(0), 0, listOf("不是有效的 Java ZIP 项目"))
        }
        // The first path in archive order that ends with AndroidManifest.xml is used. If the
        // project has several manifests, only that one is patched.
        val manifestPath = entries.keys.firstOrNull { it.endsWith("AndroidManifest.xml") }
            ?: return Result(ByteArray(0), 0, listOf("缺少 AndroidManifest.xml"))
        // The Activity is chosen by text: the first .java file containing both "extends Activity"
        // and "onCreate(". A class declared as "extends AppCompatActivity" does not contain that
        // first phrase, so it is not chosen.
        val activityPath = entries.keys.firstOrNull {
            it.endsWith(".java") && entries[it]?.toString(Charsets.UTF_8)?.let { text ->
                text.contains("extends Activity") && text.contains("onCreate(")
            } == true
        } ?: return Result(ByteArray(0), 0, listOf("没有找到 Activity Java 文件"))
        val activity = entries[activityPath]!!.toString(Charsets.UTF_8)
        if (activity.contains("YEMENG_JAVA_GUARD")) return Result(ByteArray(0), 0, listOf("项目已经对接过"))
        // The package is taken from the Activity's declaration and falls back to "com.example"
        // when there is none. The value fills __PACKAGE__, so the generated class shares the
        // Activity's package.
        val packageName = Regex("""package\s+([A-Za-z0-9_.]+)\s*;""").find(activity)?.groupValues?.get(1)
            ?: "com.example"
        val template = try {
            context.assets.open("yemeng_auth_java.txt").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            return Result(ByteArray(0), 0, listOf("缺少 Java 模板"))
        }
        val authClass = template
            .replace("__PACKAGE__", packageName)
            .replace("__API__", "https://auth.example")
            .replace("__APP_ID__", javaEscape(app.appId))
            .replace("__APP_SECRET__", javaEscape(app.secret.orEmpty()))
            .replace("__WRAP_KEY__", javaEscape(app.wrapKey.orEmpty()))
            .replace("__VERSION__", javaEscape(app.version.ifBlank { "1.0.0" }))
        // Takes the first super.onCreate call whose argument list has no ')' inside.
        // "super.onCreate(savedInstanceState);" matches, while "super.onCreate(f());" does not.
        val superMatch = Regex("""super\.onCreate\([^)]*\)\s*;""").find(activity)
            ?: return Result(ByteArray(0), 0, listOf("onCreate 中没有找到 super.onCreate"))
        // Login call goes right after super.onCreate(...)
        val modified = activity.substring(0, superMatch.range.last + 1) +
            "\n        YemengAuth.showLogin(this); // YEMENG_JAVA_GUARD" +
            activity.substring(superMatch.range.last + 1)
        // The auth class is placed in the Activity's folder. For example,
        // "app/src/com/x/Main.java" gives "app/src/com/x/YemengAuth.java", and a top-level
        // "Main.java" gives "YemengAuth.java".
        val authPath = activityPath.substringBeforeLast('/', "").let { if (it.isBlank()) "YemengAuth.java" else "$it/YemengAuth.java" }
        // Replacing an existing key keeps its place in the map; the new authPath key goes to the
        // end, or overwrites a file already at that path.
        entries[activityPath] = modified.toByteArray()
        entries[authPath] = authClass.toByteArray()
        val manifest = entries[manifestPath]!!.toString(Charsets.UTF_8)
        // A permission counts as present only if the exact text android:name="<permission>" with
        // double quotes appears. Any other spelling or quoting counts as missing, and the
        // permission is added.
        val missing = listOf(
            "android.permission.INTERNET",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.MANAGE_EXTERNAL_STORAGE"
        ).filterNot { permission -> manifest.contains("android:name=\"$permission\"") }
        if (missing.isNotEmpty()) {
            val lines = missing.joinToString("\n") { "    <uses-permission android:name=\"$it\" />" }
            // $0 is the matched opening <manifest ...> tag, so the new lines are placed right
            // after it. If no such tag matches, replaceFirst leaves the text unchanged.
            entries[manifestPath] = Regex("""<manifest[^>]*>""").replaceFirst(manifest, "$0\n$lines").toByteArray()
        }
        val output = ByteArrayOutputStream()
        ZipOutputStream(output).use { zip ->
            entries.forEach { (path, content) ->
                zip.putNextEntry(ZipEntry(path))
                zip.write(content)
                zip.closeEntry()
            }
        }
        // On success the message list is always empty.
        return Result(output.toByteArray(), 1, emptyList())
    }

    /**
     * Backslashes are doubled first so the backslashes added before quotes are not doubled again.
     * For example, a\"b becomes a\\\"b. Newlines are left as they are.
     */
    private fun javaEscape(value: String): String = value.replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * Works like buildJavaZip, but wraps the root main.lua with a template and adds five icons
     * under src/. Success returns an empty message list.
     */
    @Throws(IOException::class)
    fun buildAlp(context: Context, app: AuthorApp, uri: Uri): Result {
        val bytes = (try {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            return Result(ByteArray(0), 0, listOf("读取失败 ${e.message}"))
        }) ?: return Result(ByteArray(0), 0, listOf("无法读取项目"))

        val entries = linkedMapOf<String, ByteArray>()
        try {
            ZipInputStream(bytes.inputStream()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    if (!entry.isDirectory) entries[entry.name] = zip.readBytes()
                    zip.closeEntry()
                    entry = zip.nextEntry
                }
            }
        } catch (e: Exception) {
            return Result(ByteArray(0), 0, listOf("不是有效的 AndroLua 项目"))
        }

        // The key must be exactly "main.lua". An archive whose files sit inside a top-level
        // folder, such as "proj/main.lua", is rejected.
        val mainBytes = entries["main.lua"] ?: return Result(ByteArray(0), 0, listOf("项目缺少 main.lua"))
        val originalMain = mainBytes.toString(Charsets.UTF_8)
        if (originalMain.contains("YEMENG_ANDROLUA_GUARD")) {
            return Result(ByteArray(0), 0, listOf("项目已经对接过"))
        }
        val template = try {
            context.assets.open("yemeng_androlua_main.lua").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            return Result(ByteArray(0), 0, listOf("缺少 AndroLua 模板"))
        }
        val renderedTemplate = template
            .replace("__API__", "https://auth.example")
            .replace("__APP_ID__", luaEscape(app.appId))
            .replace("__APP_SECRET__", luaEscape(app.secret.orEmpty()))
            .replace("__WRAP_KEY__", luaEscape(app.wrapKey.orEmpty()))
            .replace("__VERSION__", luaEscape(app.version.ifBlank { "1.0.0" }))
        // The marker is checked after rendering. Every occurrence of it is replaced by the
        // original main.lua.
        if (!renderedTemplate.contains("-- __YEMENG_APP_MAIN__")) {
            return Result(ByteArray(0), 0, listOf("AndroLua 模板缺少主程序位置"))
        }
        // The original main.lua is placed at the template's marker
        val combinedMain = renderedTemplate.replace("-- __YEMENG_APP_MAIN__", originalMain)
        entries["main.lua"] = combinedMain.toByteArray()

        // Each icon is stored at src/<name> and overwrites any project file at that path. One
        // missing asset aborts the whole build with one message.
        listOf(
            "yemeng_login.png",
            "yemeng_unbind.png",
            "yemeng_hide.png",
            "yemeng_show.png",
            "yemeng_error.png"
        ).forEach { asset ->
            val icon = try {
                context.assets.open(asset).use { it.readBytes() }
            } catch (e: Exception) {
                return Result(ByteArray(0), 0, listOf("缺少登录按钮图标"))
            }
            entries["src/$asset"] = icon
        }

        val output = ByteArrayOutputStream()
        ZipOutputStream(output).use { zip ->
            entries.forEach { (path, content) ->
                zip.putNextEntry(ZipEntry(path))
                zip.write(content)
                zip.closeEntry()
            }
        }
        return Result(output.toByteArray(), 1, emptyList())
    }

    /**
     * Uses the same rule as javaEscape, which is enough for values placed inside double-quoted Lua
     * strings.
     */
    private fun luaEscape(value: String): String {
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
    }

    /**
     * Fills the shell template and places it after the source's shebang line, so the script keeps
     * its interpreter and the guard runs first. The HTTP helper is substituted before the other
     * placeholders, so placeholders inside the helper are filled too. Values are escaped for
     * single-quoted shell strings, with each ' becoming '\'' (close, escaped quote, reopen); for
     * example, it's becomes it'\''s.
     */
    private fun injectShell(source: String, app: AuthorApp, template: String, httpHelper: String): String {
        // The template's first line (its shebang) is dropped
        val guard = template
            .replace("# __YEMENG_HTTP_EMBED__", httpHelper)
            .replace("__API__", "https://auth.example")
            .replace("__APP_ID__", app.appId.replace("'", "'\\''"))
            .replace("__APP_SECRET__", app.secret.orEmpty().replace("'", "'\\''"))
            .replace("__WRAP_KEY__", app.wrapKey.orEmpty().replace("'", "'\\''"))
            .replace("__APP_VERSION__", app.version.ifBlank { "1.0.0" }.replace("'", "'\\''"))
            .substringAfter('\n')
        // If the shebang has no newline, the guard goes after a newly added newline. Otherwise the
        // source is split after its first line: "#!/bin/bash\necho hi" becomes "#!/bin/bash\n" +
        // guard + "echo hi". Without a shebang, /system/bin/sh is prepended as the interpreter.
        return if (source.startsWith("#!")) {
            val newline = source.indexOf('\n')
            if (newline < 0) source + "\n" + guard else source.substring(0, newline + 1) + guard + source.substring(newline + 1)
        } else {
            "#!/system/bin/sh\n$guard$source"
        }
    }

    /**
     * Builds the C++ guard block and returns the source with the block inserted. When the source
     * lacks the include, an #include for yemeng_all.h is prepended to the whole file. At run time
     * the block first fetches client info and exits if the app is disabled or a forced update is
     * pending. It then takes the card key from argv[1], /sdcard/km or stdin, and the device id
     * from /sdcard/imei, android_id, or 20 random characters. Finally it loops on yemeng::verify,
     * prompting again only for the listed codes, and handles --unbind.
     */
    private fun injectMain(source: String, brace: Int, args: String, app: AuthorApp): String {
        // A blank list or "void" means main takes no parameters, so the block uses argc 0 and argv
        // nullptr; its argument loop then never runs and the program name is "app". Any other
        // non-blank list makes the block refer to argc and argv by those names.
        val hasArgs = args.isNotBlank() && args != "void"
        val argcValue = if (hasArgs) "argc" else "0"
        val argvValue = if (hasArgs) "argv" else "nullptr"
        // The check is an exact text match on #include "yemeng_all.h". When it fails, the line
        // goes before everything else in the file, including comments and other includes.
        val include = if (!source.contains("#include \"yemeng_all.h\"")) "#include \"yemeng_all.h\"\n" else ""
        // Raw string with Kotlin interpolation. Each value is passed through cppString so it stays
        // a valid C++ double-quoted literal, and a blank version becomes "1.0.0".
        val block = """

    // ==================== YEMENG_MAIN_GUARD ====================
    // 服务器地址
    const char* yemeng_site = "https://auth.example";
    // 应用 AppID
    const char* yemeng_app = "${cppString(app.appId)}";
    // 应用 App Secret
    const char* yemeng_secret = "${cppString(app.secret.orEmpty())}";
    // 接口包装 KeyID
    const char* yemeng_wrap_id = "${cppString(app.wrapKeyId.orEmpty())}";
    // 接口包装密钥
    const char* yemeng_wrap_key = "${cppString(app.wrapKey.orEmpty())}";
    // 当前客户端版本号
    const char* yemeng_version = "${cppString(app.version.ifBlank { "1.0.0" })}";
    const std::string yemeng_card_path = "/sdcard/km";
    const std::string yemeng_device_path = "/sdcard/imei";

    yemeng::Config yemeng_probe;
    yemeng_probe.baseUrl = yemeng_site;
    yemeng_probe.appId = yemeng_app;
    yemeng_probe.appSecret = yemeng_secret;
    const std::string yemeng_info = yemeng::detail::run_curl(
        yemeng::detail::curl_prefix(yemeng_probe) + "'" +
        std::string(yemeng_site) + "/api/v2/client-info?app_id=" + yemeng_app + "'"
    );
    if (yemeng::detail::json_int(yemeng_info, "app_enabled", 1) == 0) {
        std::cerr << "软件已关闭。\n";
        return 1;
    }
    const std::string yemeng_new_version = yemeng::detail::json_string(yemeng_info, "update_version");
    const auto yemeng_pre_announcements = yemeng::detail::parse_announcements(yemeng_info);
    if (!yemeng_pre_announcements.empty()) {
        std::cout << yemeng_pre_announcements.front().title << "\n\n";
        if (!yemeng_pre_announcements.front().content.empty()) {
            std::cout << yemeng_pre_announcements.front().content << "\n";
        }
    }
    std::cout << "当前版本号: " << yemeng_version << "\n";
    if (yemeng::detail::json_int(yemeng_info, "force_update", 0) != 0 &&
        (yemeng_new_version.empty() || yemeng_new_version != yemeng_version)) {
        std::cerr << "发现强制更新：" << yemeng_new_version << "\n";
        const std::string yemeng_update_url = yemeng::detail::json_string(yemeng_info, "update_url");
        const std::string yemeng_update_note = yemeng::detail::json_string(yemeng_info, "update_note");
        if (!yemeng_update_url.empty()) std::cerr << "更新地址：" << yemeng_update_url << "\n";
        if (!yemeng_update_note.empty()) std::cerr << yemeng_update_note << "\n";
        return 1;
    }
    if (!yemeng_new_version.empty() && yemeng_new_version != yemeng_version) {
        std::cout << "发现新版本：" << yemeng_new_version << "\n";
        const std::string yemeng_update_url = yemeng::detail::json_string(yemeng_info, "update_url");
        if (!yemeng_update_url.empty()) std::cout << "更新地址：" << yemeng_update_url << "\n";
    }

    const int yemeng_argc = $argcValue;
    char** yemeng_argv = $argvValue;

    bool yemeng_unbind_only = false;
    std::vector<char*> yemeng_args;
    char* yemeng_program = yemeng_argv != nullptr ? yemeng_argv[0] : const_cast<char*>("app");
    yemeng_args.push_back(yemeng_program);
    for (int yemeng_i = 1; yemeng_i < yemeng_argc; ++yemeng_i) {
        if (std::strcmp(yemeng_argv[yemeng_i], "--unbind") == 0) yemeng_unbind_only = true;
        else yemeng_args.push_back(yemeng_argv[yemeng_i]);
    }
    int yemeng_clean_argc = static_cast<int>(yemeng_args.size());
    char** yemeng_clean_argv = yemeng_args.data();

    std::string yemeng_card;
    if (yemeng_clean_argc > 1) yemeng_card = yemeng_clean_argv[1];
    if (yemeng_card.empty()) {
        std::ifstream yemeng_input(yemeng_card_path.c_str(), std::ios::binary);
        if (yemeng_input) {
            yemeng_card.assign(
                std::istreambuf_iterator<char>(yemeng_input),
                std::istreambuf_iterator<char>()
            );
        }
    }
    while (yemeng_card.empty() || yemeng_card.find_first_not_of(" \t\r\n") == std::string::npos) {
        std::cout << "请输入卡密: ";
        if (!std::getline(std::cin, yemeng_card)) return 1;
        const std::size_t yemeng_begin = yemeng_card.find_first_not_of(" \t\r\n");
        const std::size_t yemeng_end = yemeng_card.find_last_not_of(" \t\r\n");
        if (yemeng_begin == std::string::npos) yemeng_card.clear();
        else yemeng_card = yemeng_card.substr(yemeng_begin, yemeng_end - yemeng_begin + 1);
    }
    {
        std::ofstream yemeng_output(yemeng_card_path.c_str(), std::ios::binary | std::ios::trunc);
        if (yemeng_output) {
            yemeng_output << yemeng_card;
            yemeng_output.close();
            chmod(yemeng_card_path.c_str(), 0600);
        }
    }

    std::string yemeng_device;
    {
        std::ifstream yemeng_input(yemeng_device_path.c_str(), std::ios::binary);
        if (yemeng_input) {
            yemeng_device.assign(
                std::istreambuf_iterator<char>(yemeng_input),
                std::istreambuf_iterator<char>()
            );
        }
        const std::size_t yemeng_begin = yemeng_device.find_first_not_of(" \t\r\n");
        const std::size_t yemeng_end = yemeng_device.find_last_not_of(" \t\r\n");
        yemeng_device = yemeng_begin == std::string::npos
            ? std::string()
            : yemeng_device.substr(yemeng_begin, yemeng_end - yemeng_begin + 1);
    }
    if (yemeng_device.empty()) {
        yemeng_device = yemeng::detail::run_curl("settings get secure android_id 2>/dev/null");
        const std::size_t yemeng_id_begin = yemeng_device.find_first_not_of(" \t\r\n");
        const std::size_t yemeng_id_end = yemeng_device.find_last_not_of(" \t\r\n");
        yemeng_device = yemeng_id_begin == std::string::npos
            ? std::string()
            : yemeng_device.substr(yemeng_id_begin, yemeng_id_end - yemeng_id_begin + 1);
        if (yemeng_device.empty() || yemeng_device == "null") {
            static const char yemeng_alphabet[] =
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            std::random_device yemeng_random;
            std::mt19937 yemeng_generator(
                yemeng_random() ^ static_cast<unsigned int>(
                    std::chrono::system_clock::now().time_since_epoch().count()
                )
            );
            std::uniform_int_distribution<int> yemeng_dist(
                0, static_cast<int>(sizeof(yemeng_alphabet) - 2)
            );
            yemeng_device.clear();
            for (int yemeng_i = 0; yemeng_i < 20; ++yemeng_i) {
                yemeng_device.push_back(yemeng_alphabet[yemeng_dist(yemeng_generator)]);
            }
        }
        std::ofstream yemeng_output(yemeng_device_path.c_str(), std::ios::binary | std::ios::trunc);
        if (!yemeng_output) {
            std::cerr << "设备码写入失败: " << yemeng_device_path << "\n";
            return 2;
        }
        yemeng_output << yemeng_device;
        yemeng_output.close();
        chmod(yemeng_device_path.c_str(), 0600);
    }
    std::cout << "设备码: " << yemeng_device << "\n";

    yemeng::Config yemeng_config;
    yemeng_config.baseUrl = yemeng_site;
    yemeng_config.appId = yemeng_app;
    yemeng_config.appSecret = yemeng_secret;
    yemeng_config.appVersion = yemeng_version;
    yemeng_config.wrapKeyId = yemeng_wrap_id;
    yemeng_config.wrapKeyHex = yemeng_wrap_key;
    yemeng_config.cardPath = yemeng_card_path;
    yemeng_config.devicePath = yemeng_device_path;
    yemeng_config.deviceId = yemeng_device;

    yemeng::Result yemeng_result;
    while (true) {
        yemeng_result = yemeng::verify(yemeng_card, yemeng_config);
        if (yemeng_result.ok) break;
        std::cerr << "验证失败 [" << yemeng_result.code << "]: " << yemeng_result.message << "\n";
        bool yemeng_retry = false;
        switch (yemeng_result.code) {
            case 1001:
            case 2001: case 2002: case 2003: case 2004: case 2005:
            case 3001: case 3002: case 3003: case 3007: case 3008: case 3009:
                yemeng_retry = true;
                break;
            default:
                break;
        }
        if (!yemeng_retry) return 1;
        std::remove(yemeng_card_path.c_str());
        yemeng_card.clear();
        while (yemeng_card.empty()) {
            std::cout << "请输入卡密: ";
            if (!std::getline(std::cin, yemeng_card)) return 1;
            const std::size_t yemeng_begin = yemeng_card.find_first_not_of(" \t\r\n");
            const std::size_t yemeng_end = yemeng_card.find_last_not_of(" \t\r\n");
            if (yemeng_begin == std::string::npos) yemeng_card.clear();
            else yemeng_card = yemeng_card.substr(yemeng_begin, yemeng_end - yemeng_begin + 1);
        }
        std::ofstream yemeng_output(yemeng_card_path.c_str(), std::ios::binary | std::ios::trunc);
        if (yemeng_output) {
            yemeng_output << yemeng_card;
            yemeng_output.close();
            chmod(yemeng_card_path.c_str(), 0600);
        }
    }

    std::cout << "验证成功\n";
    if (yemeng_result.remainingText.find("次") != std::string::npos) std::cout << yemeng_result.remainingText << "\n";
    if (!yemeng_result.expiresAt.empty()) {
        std::string yemeng_expires = yemeng_result.expiresAt;
        if (yemeng_expires.size() > 10 && yemeng_expires[10] == 'T') yemeng_expires[10] = ' ';
        if (yemeng_expires.size() > 19) yemeng_expires.resize(19);
        std::cout << "到期时间: " << yemeng_expires << "\n";
    }
    if (yemeng_result.remainingSeconds == 0 || yemeng_result.remainingText == "已到期") {
        std::remove(yemeng_card_path.c_str());
        return 1;
    }
    if (yemeng_result.remainingCount == 0) {
        std::remove(yemeng_card_path.c_str());
        return 1;
    }

    if (yemeng_unbind_only) {
        yemeng::Result yemeng_unbound = yemeng::unbind(yemeng_card, yemeng_config);
        if (!yemeng_unbound.ok) {
            std::cerr << "解绑失败 [" << yemeng_unbound.code << "]: " << yemeng_unbound.message << "\n";
            return 1;
        }
        std::cout << "解绑成功。\n";
        return 0;
    }

    // 远程变量默认不显示，需要时取消下面注释。
    /*
    std::cout << "远程变量:\n";
    if (yemeng_result.variables.empty()) std::cout << "  <empty>\n";
    for (const auto& yemeng_item : yemeng_result.variables) {
        std::cout << "  " << yemeng_item.first << " = " << yemeng_item.second << "\n";
    }
    */

    // 心跳默认关闭，需要时取消下面整段注释。
    /*
    int yemeng_interval = std::max(30, yemeng_result.heartbeatInterval);
    std::string yemeng_session = yemeng_result.session;
    while (!yemeng_session.empty()) {
        std::this_thread::sleep_for(std::chrono::seconds(yemeng_interval));
        yemeng::Result yemeng_beat = yemeng::heartbeat(yemeng_session, yemeng_config);
        if (!yemeng_beat.ok) {
            std::cerr << "心跳失败 [" << yemeng_beat.code << "]: " << yemeng_beat.message << "\n";
            std::remove(yemeng_card_path.c_str());
            return 1;
        }
        yemeng_session = yemeng_beat.session;
        std::cout << "心跳成功 " << yemeng_interval << "s\n";
        if (yemeng_beat.remainingText != "永久有效") std::cout << yemeng_beat.remainingText << "\n";
    }
    */

"""
        // The guard block goes right after the opening brace of main
        return include + source.substring(0, brace + 1) + block + source.substring(brace + 1)
    }

    /**
     * Every character outside ASCII letters, digits, dot, underscore and hyphen becomes one
     * underscore, including non-ASCII letters. For example, "测试.cpp" becomes "__.cpp".
     */
    private fun safeName(name: String): String =
        name.replace(Regex("[^A-Za-z0-9._-]"), "_")

    /**
     * HMAC-SHA256 keyed by the UTF-8 bytes of the app secret, computed over
     * "appId|version|wrapKeyId" and returned as 64 lowercase hex characters. For appId "a1" with a
     * blank version and no wrapKeyId, the signed text is "a1|1.0.0|".
     */
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    private fun configSignature(app: AuthorApp): String {
        val version = app.version.ifBlank { "1.0.0" }
        val canonical = "${app.appId}|$version|${app.wrapKeyId.orEmpty()}"
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(app.secret.orEmpty().toByteArray(), "HmacSHA256"))
        return mac.doFinal(canonical.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /**
     * Wraps the value in single quotes and writes each embedded quote as '\''. For example, a'b
     * becomes 'a'\''b'.
     */
    private fun shellQuote(value: String): String = "'${value.replace("'", "'\\''")}'"

    /**
     * Escapes only backslash and double quote, doubling backslashes first, for use inside a C++
     * string literal.
     */
    private fun cppString(value: String): String =
        value.replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * Asks the provider for DISPLAY_NAME. If the cursor is null or empty, or the column is absent,
     * it falls back to the uri's last path segment, which may itself be null. Returning from
     * inside use still closes the cursor.
     */
    fun displayName(context: Context, uri: Uri): String? {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0) return cursor.getString(index)
            }
        }
        return uri.lastPathSegment
    }
}
