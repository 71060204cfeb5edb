/*
 * Tests how settings are stored and applied. Settings are written through PosStore into a JUnit
 * temporary directory. loadAppSettings and saveServerSettings then apply them to a fresh PosUI and
 * to theme and screen states. Each step opens a new PosStore on the same directory, so the values
 * must survive across instances rather than live in one object.
 */
package net.selsania.korona.pos.next.posClient.store

import androidx.compose.runtime.mutableStateOf
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.Strings
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.loadAppSettings
import net.selsania.korona.pos.next.posClient.saveServerSettings
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.WebsocketCustomerDisplay
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize
import org.junit.jupiter.api.io.TempDir

class PosStoreTest {
    /**
     * JUnit gives each test a new, empty directory, so a test that saves nothing starts with no
     * settings.
     */
    @TempDir
    lateinit var dir: Path

    /**
     * A new PosUI for each call starts with the English strings.
     */
    private fun posUI() = PosUI(lyricist = Lyricist("en", Strings))

    @Test
    fun `saved settings are read back on the next start and applied to the client`() = runBlocking {
        PosStore(dir.toString()).set(
            Settings(
                posServerAddress = "127.0.0.1:8080",
                posId = "pos-1",
                posServerToken = "token",
                languageTag = "de",
                theme = AppTheme.DARK,
                desktopScreenSize = DesktopScreenSize.FULLSCREEN,
                customerDisplayServerToken = "display-token",
            )
        )
        val posUI = posUI()
        val theme = mutableStateOf(AppTheme.LIGHT)
        // These start as LIGHT and WINDOW, the opposite of the saved values, so the assertions
        // show that loading overwrote them.
        val screen = mutableStateOf(DesktopScreenSize.WINDOW)

        loadAppSettings(PosStore(dir.toString()), posUI, theme, screen)

        assertEquals(CurrentView.POS, posUI.currentView.value)
        assertEquals("de", posUI.lyricist.languageTag)
        // Checking a translated string shows that the strings were switched along with the
        // language tag.
        assertEquals("Sprache", posUI.lyricist.strings.language)
        assertEquals(AppTheme.DARK, theme.value)
        assertEquals(DesktopScreenSize.FULLSCREEN, screen.value)
        assertEquals("display-token", WebsocketCustomerDisplay.token)
        assertTrue(posUI.init.value)
    }

    @Test
    fun `without a saved server the client stays on the connect view`() = runBlocking {
        val posUI = posUI()

        loadAppSettings(PosStore(dir.toString()), posUI, mutableStateOf(AppTheme.LIGHT), mutableStateOf(DesktopScreenSize.WINDOW))

        assertEquals(CurrentView.INIT, posUI.currentView.value)
        assertEquals("en", posUI.lyricist.languageTag)
        // a display token is made up when none was saved
        assertNotNull(WebsocketCustomerDisplay.token)
        assertTrue(posUI.init.value)
    }

    @Test
    fun `saving the server after the connection keeps the other settings`() = runBlocking {
        // Only the language and the display token are saved beforehand, so the test can tell
        // whether saving the server keeps them.
        PosStore(dir.toString()).set(Settings(languageTag = "de", customerDisplayServerToken = "display-token"))
        val posUI = posUI()

        saveServerSettings(PosStore(dir.toString()), posUI, "127.0.0.1:8080", "pos-1", "token")

        val saved = PosStore(dir.toString()).store.get()!!
        // The stored Settings must hold the new address, pos id and token together with the
        // earlier "de" and "display-token". The theme is expected to be null and the screen size
        // WINDOW.
        assertEquals(Settings("127.0.0.1:8080", "pos-1", "token", "de", null, DesktopScreenSize.WINDOW, "display-token"), saved)
        assertEquals(CurrentView.POS, posUI.currentView.value)
    }
}
