/*
 * Checks the standalone setup from three sides: saving installation settings into a PosStore over
 * a temporary directory and reading them back through a second store, as a later start would;
 * rejecting a Studio base URL with nothing listening behind it; and expecting setupAuth to report
 * an error and go back to the server step when the server never reports ready. The tests write to
 * shared step objects and the process-wide serverStarted flag, so each one sets the values it
 * depends on before acting.
 */
package net.selsania.korona.pos.next.pos

import androidx.compose.runtime.mutableStateOf
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.Strings
import java.net.ServerSocket
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import net.selsania.korona.pos.next.pos.components.setupSteps.ServerConfig
import net.selsania.korona.pos.next.pos.components.setupSteps.StudioBaseUrl
import net.selsania.korona.pos.next.pos.views.CurrentStandaloneView
import net.selsania.korona.pos.next.pos.views.StandalonePosView
import net.selsania.korona.pos.next.pos.views.posView.setupAuth
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize
import org.junit.jupiter.api.io.TempDir

class AppInstallationSettingsTest {
    /**
     * JUnit gives each test its own empty directory and removes it afterwards, so no store sees
     * data left by another test.
     */
    @TempDir
    lateinit var dir: Path

    @Test
    fun `the finished setup opens the till and the next start finds the pos and its server`() = runBlocking {
        val posUI = PosUI(lyricist = Lyricist("en", Strings))
        val setupUI = SetupUI(lyricist = Lyricist("en", Strings))
        val finished = mutableStateOf(false)

        saveInstallationSettings("127.0.0.1:8181", "pos-1", "token", PosStore(dir.toString()), setupUI, posUI, finished)

        assertEquals(CurrentStandaloneView.POS, setupUI.currentStandaloneView.value)
        assertEquals(CurrentView.POS, posUI.currentView.value)
        assertTrue(finished.value)

        // the next start reads what the setup saved
        val nextStart = PosStore(dir.toString())
        assertEquals("pos-1", loadSetupPosId(nextStart))
        val nextPosUI = PosUI(lyricist = Lyricist("en", Strings))
        // Fresh PosUI and SetupUI objects are used, so the view checked afterwards comes from
        // loadStartupSettings and the saved data, not from the first run's UI state.
        loadStartupSettings(nextStart, nextPosUI, SetupUI(lyricist = Lyricist("en", Strings)),
            mutableStateOf(AppTheme.LIGHT), mutableStateOf(DesktopScreenSize.WINDOW))
        assertEquals(CurrentView.POS, nextPosUI.currentView.value)
    }

    @Test
    fun `a base URL that cannot be reached leaves the setup step invalid`() = runBlocking {
        // Port 0 makes the OS pick a free port, and closing the socket at once leaves that port
        // with nothing listening.
        val closedPort = ServerSocket(0).use { it.localPort }
        StudioBaseUrl.studioBaseUrl = "http://127.0.0.1:$closedPort/api/v3"
        assertFalse(StudioBaseUrl.checkValidity())
    }

    @Test
    fun `a server that never starts ends the coupling with an error on the server step`() = runTest(timeout = 20.seconds) {
        // serverStarted is process-wide, so it is reset here in case another test left it true.
        serverStarted = false
        ServerConfig.serverPort = ServerSocket(0).use { it.localPort }.toString()
        val setupUI = SetupUI(lyricist = Lyricist("en", Strings))
        var error: String? = null
        // the wait for the server passes in virtual time
        setupAuth({ _, _, _ -> }, setupUI, listOf(ServerConfig), { error = it }, PosUI(lyricist = Lyricist("en", Strings)))
        assertNotNull(error)
        assertEquals(StandalonePosView.Setup(ServerConfig), setupUI.currentStandalonePosView.value)
    }
}
