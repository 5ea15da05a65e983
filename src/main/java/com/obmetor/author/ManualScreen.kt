/*
 * Shows the bundled integration manual as a two-pane reader and saves the manual, example
 * templates or an integrated project to storage. The manual asset is read once per composition,
 * split into sections by parseManual, and the left list chooses by title which body the right pane
 * shows. Each of the four pick buttons opens a system picker whose result goes through integrate,
 * which runs the matching OneClickIntegration builder on the IO dispatcher and saves its zip with
 * downloadManual. The download dialog saves either the raw manual text or the archive that
 * buildExamples packs from the assets.
 */
package com.obmetor.author

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * MULTILINE makes ^ and $ match at each line, so any line beginning "## " is a section heading;
 * "### " lines do not match because their third character is not a space.
 */
private val sectionHeading = Regex("^## (.+)$", RegexOption.MULTILINE)

/** Splits the manual into its "## " sections, each with its "### " sub-items. */
internal fun parseManual(docs: String): List<DocSection> {
    val matches = sectionHeading.findAll(docs).toList()
    // Each body runs from just after its heading line to the start of the next heading, or to the
    // end of the text. For example, "## A\ntext\n## B" gives "text" as the first body. Text before
    // the first heading is dropped, and a document with no heading gives an empty list.
    return matches.mapIndexed { index, match ->
        val body = docs.substring(match.range.last + 1, matches.getOrNull(index + 1)?.range?.first ?: docs.length).trim()
        // Sub-items are lines of the trimmed body that start with "### ", with the prefix removed;
        // lines are not trimmed before the check, so indented headings are not counted.
        DocSection(ManualSectionTitle(match), body, body.lines().filter { it.startsWith("### ") }.map { it.removePrefix("### ").trim() })
    }
}

/** Saves a download in the app's Download folder and tells the user where it went. */
fun downloadManual(context: Context, content: ByteArray, fileName: String): String {
    // getExternalFilesDir can return null when external storage is unavailable, and the internal
    // files directory is used instead; the toast then shows that private path.
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
    // mkdirs covers a fileName that contains subfolders, and writeBytes replaces any existing file
    // with the same name.
    val file = File(dir, fileName).apply { parentFile?.mkdirs(); writeBytes(content) }
    Toast.makeText(context, "已保存: ${file.absolutePath}", Toast.LENGTH_LONG).show()
    return file.absolutePath
}

/**
 * Encodes the text as UTF-8, the default for toByteArray, before saving.
 */
fun downloadManual(context: Context, content: String, fileName: String): String = downloadManual(context, content.toByteArray(), fileName)

/**
 * Every name must exist in the app's assets, because buildExamples opens each one.
 */
private val exampleAssets = listOf("yemeng_manual.md", "yemeng_all.h", "yemeng_shell_template.sh", "yemeng_http_embed.sh", "yemeng_gg_guard.lua", "yemeng_auth_java.txt", "yemeng_androlua_main.lua")

/** The examples archive: the manual and the client templates that one-click integration uses. */
fun buildExamples(context: Context): ByteArray {
    val out = ByteArrayOutputStream()
    // Each asset is streamed into its own entry at the archive root. The use block closes the zip
    // and writes its central directory, so the bytes must be read only after the block ends.
    ZipOutputStream(out).use { zip ->
        exampleAssets.forEach { name ->
            zip.putNextEntry(ZipEntry(name))
            context.assets.open(name).use { it.copyTo(zip) }
            zip.closeEntry()
        }
    }
    return out.toByteArray()
}

/** Writes generated keys, one per line, to the project folder on shared storage. */
fun saveCardsToProjectDir(keys: List<String>): String {
    // The folder is created at the top of external storage. The file name carries a timestamp to
    // the second with Locale.US digits, so two saves in the same second write to the same file.
    val dir = File(Environment.getExternalStorageDirectory(), "神盾认证").apply { mkdirs() }
    val file = File(dir, "卡密_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}.txt")
    file.writeText(keys.joinToString("\n"))
    return file.absolutePath
}

@Composable
fun ManualScreen(app: AuthorApp, show: MutableState<Boolean>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The same asset that buildExamples packs; it is read once while this screen stays composed.
    val docs = remember { context.assets.open("yemeng_manual.md").bufferedReader().use { it.readText() } }
    val sections = remember(docs) { parseManual(docs) }
    // Starts on the first section; with no sections the title is empty and the right pane shows
    // nothing.
    val selectedTitle = remember { mutableStateOf(sections.firstOrNull()?.title.orEmpty()) }
    val showDownload = remember { mutableStateOf(false) }
    // Builds a picker callback. A null uri, from a cancelled pick, does nothing. The zip is saved
    // only when fileCount > 0, and errors are toasted even if some files were built. The saved
    // name is the picked file's display name without its extension plus "_yemeng" and the suffix,
    // so game.lua gives game_yemeng.lua; "project" is used when no name is found.
    fun integrate(suffix: String, build: (Uri) -> OneClickIntegration.Result): (Uri?) -> Unit = { uri ->
        if (uri != null) scope.launch {
            try {
                val result = withContext(Dispatchers.IO) { build(uri) }
                if (result.fileCount > 0) {
                    val base = OneClickIntegration.displayName(context, uri)?.substringBeforeLast('.') ?: "project"
                    downloadManual(context, result.zip, "${base}_yemeng$suffix")
                }
                if (result.errors.isNotEmpty()) Toast.makeText(context, result.errors.joinToString("\n"), Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                // An exception from the build or the save becomes a toast instead of reaching the
                // UI.
                Toast.makeText(context, "对接失败: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
    // Several files can be picked: the first uri supplies the display name, while the builder
    // receives the whole list.
    val pickSource = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        uris.firstOrNull()?.let { integrate(".zip") { OneClickIntegration.build(context, app, uris) }(it) }
    }
    val pickLua = rememberLauncherForActivityResult(ActivityResultContracts.GetContent(), integrate(".lua") { OneClickIntegration.buildLua(context, app, it) })
    val pickJava = rememberLauncherForActivityResult(ActivityResultContracts.GetContent(), integrate(".zip") { OneClickIntegration.buildJavaZip(context, app, it) })
    val pickAlp = rememberLauncherForActivityResult(ActivityResultContracts.GetContent(), integrate(".alp") { OneClickIntegration.buildAlp(context, app, it) })
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Row {
            TextButton(onClick = { show.value = false }) { Text("‹ 返回") }
            Text("对接文档", Modifier.weight(1f).padding(top = 12.dp), color = AegisText, fontWeight = FontWeight.Bold)
            TextButton(onClick = { showDownload.value = true }) { Text("下载") }
        }
        Row {
            TextButton(onClick = { pickSource.launch("*/*") }) { Text("C++/Shell", fontSize = 11.sp) }
            TextButton(onClick = { pickLua.launch("*/*") }) { Text("GG Lua", fontSize = 11.sp) }
            // Only the Java picker filters by MIME type, to zip archives; the other pickers accept
            // any file.
            TextButton(onClick = { pickJava.launch("application/zip") }) { Text("Java 工程", fontSize = 11.sp) }
            TextButton(onClick = { pickAlp.launch("*/*") }) { Text("AndroLua", fontSize = 11.sp) }
        }
        Row(Modifier.fillMaxSize()) {
            LazyColumn(Modifier.width(110.dp)) {
                items(
                    sections.size,
                    key = { ManualIntegrationItemsKey(ManualIntegrationNoKey, sections)(it) ?: it },
                    contentType = ManualIntegrationItemsContentType(ManualIntegrationNoKey, sections),
                ) { index -> with(ManualIntegrationItemContent(sections, selectedTitle)) { invoke(index) } }
            }
            // Sections are matched by title, so when two sections share a title the first is
            // shown.
            val section = sections.firstOrNull { it.title == selectedTitle.value }
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(start = 8.dp)) {
                Text(section?.title.orEmpty(), color = AegisText, fontWeight = FontWeight.Bold)
                Text(section?.body.orEmpty(), color = AegisTextSecondary, fontSize = 12.sp, lineHeight = 18.sp)
            }
        }
    }
    if (showDownload.value) {
        AlertDialog(
            onDismissRequest = ManualDownloadDismiss(showDownload),
            title = { Text("下载") },
            text = { Text("下载对接文档或示例代码") },
            confirmButton = {
                Row {
                    // Saves the manual text that was read at startup, not a newly read copy of the
                    // asset.
                    TextButton(onClick = ManualDownloadManual(context, docs, showDownload)) { Text("文档") }
                    TextButton(onClick = ManualDownloadExamples(context, showDownload)) { Text("示例") }
                }
            },
            dismissButton = { TextButton(onClick = ManualDownloadDismiss(showDownload)) { Text("取消") } },
        )
    }
}
