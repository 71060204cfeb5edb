/*
 * Starts the SCO template server on a temporary storage directory and checks over real HTTP what
 * it serves. The tests cover three cases: the embedded template with its shared script, the
 * embedded page for a custom UI that has no template of its own, and an uploaded zip template that
 * falls back to the embedded one once its zip is deleted. The server URL is published in
 * scoTemplateServerUrl once the server is up, so tests poll it with awaitTrue before sending
 * requests.
 */
package net.selsania.korona.pos.next.scoClient

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.deleteIfExists
import kotlin.io.path.outputStream
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import androidx.compose.runtime.mutableStateOf
import io.github.vinceglb.filekit.PlatformFile
import kotlinx.coroutines.runBlocking
import kotlinx.uuid.UUID
import kotlinx.uuid.generateUUID
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.ScoConfiguration
import net.selsania.korona.pos.next.scoClient.views.settings.categories.filePickerAction
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.store.UsedTemplate
import net.selsania.korona.pos.next.scoClient.utils.TemplateServer

class TemplateServerTest {
    private val dir: Path = Files.createTempDirectory("sco-template")
    private val scoUI = testScoUI()
    private val store = ScoStore(dir.toString())
    private val http = HttpClient.newHttpClient()

    @AfterTest
    fun stop() {
        // The safe call skips stopping when no server was ever started.
        scoUI.scoTemplateServer.value?.stop(0, 0)
    }

    private fun restart(): String {
        // Clearing the URL first makes awaitTrue wait for the new server instead of returning the
        // previous URL at once.
        scoUI.scoTemplateServerUrl.value = null
        TemplateServer.restart(scoUI, store, dir.toString())
        awaitTrue { scoUI.scoTemplateServerUrl.value != null }
        return scoUI.scoTemplateServerUrl.value!!
    }

    private fun get(url: String): Pair<Int, String> =
        http.send(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.ofString())
            .let { it.statusCode() to it.body() }

    @Test
    fun `the embedded template is served with the shared script that uses the page's API`() {
        val url = restart()
        // The URL must be a loopback address whose path names the template, /default/ for the
        // embedded one.
        assertEquals(true, url.startsWith("http://127.0.0.1:") && url.endsWith("/default/"), url)

        val (status, page) = get(url)
        assertEquals(200, status)
        assertContains(page, "../shared/sco.js")
        val (scriptStatus, script) = get(URI(url).resolve("../shared/sco.js").toString())
        assertEquals(200, scriptStatus)
        assertContains(script, "PosNextSCO.payCurrentTransaction")
        assertContains(script, "SCO_TRANSACTION_UPDATE")
    }

    @Test
    fun `a custom UI without its own template is served the embedded one`() {
        // CUSTOM type with no custom URL or credentials, so there is no online template to fetch.
        val ui = ScoConfiguration.UiConfiguration(ScoConfiguration.UiConfiguration.UiType.CUSTOM.wrap(), null, null, null, null)
        val sco = ScoConfiguration(
            UUID.generateUUID(), "SCO", "1", null, false, false, ScoConfiguration.Timeouts(null, null, null, null, null),
            null, ui, null, emptyMap(), emptyMap(),
        )
        scoUI.posConfiguration.value = PosConfiguration(UUID.generateUUID(), "SCO", "1", null, null, emptyList(), null, null, null, sco)
        val url = restart()
        // The path follows the configured UI type, while the body checked below is still the
        // embedded page.
        assertEquals(true, url.endsWith("/custom/"), url)
        val (status, page) = get(url)
        assertEquals(200, status)
        assertContains(page, "../shared/sco.js")
    }

    @Test
    fun `a zip template uploaded in the settings is served, and without its zip the SCO falls back to the embedded one`() {
        val upload = Files.createTempFile("upload", ".zip")
        // A single index.html at the zip root is enough for a template.
        ZipOutputStream(upload.outputStream()).use {
            it.putNextEntry(ZipEntry("index.html"))
            it.write("<p>local template</p>".toByteArray())
            it.closeEntry()
        }
        val available = mutableStateOf(TemplateServer.getAvailableTemplates(scoUI, dir.toString()))
        // No restart() here, so the URL is only set once the picker action has started the server.
        runBlocking { filePickerAction(PlatformFile(upload.toFile()), dir.toString(), scoUI, store, available) }
        awaitTrue { scoUI.scoTemplateServerUrl.value != null }
        assertEquals("<p>local template</p>", get(scoUI.scoTemplateServerUrl.value!!).second)
        assertEquals(UsedTemplate.FILE_SYSTEM, scoUI.scoTemplateUsed.value)
        assertEquals(listOf(UsedTemplate.EMBEDDED, UsedTemplate.FILE_SYSTEM), available.value)
        // A fresh ScoStore reads from disk, so this checks that the choice was persisted and not
        // just cached.
        awaitTrue { runBlocking { ScoStore(dir.toString()).store.get()?.usedTemplate } == UsedTemplate.FILE_SYSTEM }

        // The upload is kept under this name, and without it the restart finds no file-system
        // template.
        dir.resolve("local-template.zip").deleteIfExists()
        assertContains(get(restart()).second, "../shared/sco.js")
        assertEquals(UsedTemplate.EMBEDDED, scoUI.scoTemplateUsed.value)
        // The choice is saved as well, for the next start.
        awaitTrue { runBlocking { ScoStore(dir.toString()).store.get()?.usedTemplate } == UsedTemplate.EMBEDDED }
    }
}
