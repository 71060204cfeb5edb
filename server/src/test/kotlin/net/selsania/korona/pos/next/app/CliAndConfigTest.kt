/*
 * Tests the command line and configuration loading. It covers the --version flag, how verbosity
 * and quiet map to a log level, reading settings from the PROPERTIES system property in DEV mode,
 * range and presence checks on those settings, and the interactive first-run setup fed from an
 * in-memory reader. withDevProperties sets MODE and PROPERTIES only for the duration of its block.
 * It clears both in finally, so a readConfig that throws still leaves no system properties behind
 * for the next test.
 */
package net.selsania.korona.pos.next.app

import ch.qos.logback.classic.Level
import com.github.ajalt.clikt.testing.test
import com.github.ajalt.mordant.terminal.Terminal
import com.sksamuel.hoplite.ConfigException
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import net.selsania.korona.pos.next.app.backend.utils.getApplicationLogLevel
import net.selsania.korona.pos.next.app.backend.utils.readConfig
import net.selsania.korona.pos.next.app.cli.checkInstallation
import java.io.BufferedReader
import java.io.StringReader
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.io.path.readText
import kotlin.test.assertTrue

class CliAndConfigTest {

    private fun <T> withDevProperties(properties: String, block: () -> T): T {
        System.setProperty("MODE", "DEV")
        System.setProperty("PROPERTIES", properties)
        try {
            return block()
        } finally {
            System.clearProperty("MODE")
            System.clearProperty("PROPERTIES")
        }
    }

    /**
     * Shared settings text; each DEV-mode test appends its own lines after a newline.
     */
    private val required = """
        korona_studio.base_url=http://127.0.0.1:8090
        korona_studio.account_id=11111111-1111-4111-8111-111111111111
        korona_studio.username=pos
        korona_studio.password=pos
        application.name=test
    """.trimIndent()

    @Test
    fun `--version prints the version without starting the server`() {
        // Clikt's test helper runs the command and captures its output and exit status instead of
        // exiting the process.
        val result = Run(Terminal()).test("--version")
        assertEquals(0, result.statusCode)
        assertContains(result.output, "version")
    }

    @Test
    fun `verbosity and quiet pick the log level`() {
        // 0 gives INFO, 1 DEBUG, 3 TRACE, and 4 is past the scale, giving OFF; quiet gives OFF
        // even at verbosity 2.
        assertEquals(Level.INFO, getApplicationLogLevel(0, false))
        assertEquals(Level.DEBUG, getApplicationLogLevel(1, false))
        assertEquals(Level.TRACE, getApplicationLogLevel(3, false))
        assertEquals(Level.OFF, getApplicationLogLevel(4, false))
        assertEquals(Level.OFF, getApplicationLogLevel(2, true))
    }

    @Test
    fun `MODE=DEV reads the settings from PROPERTIES`() {
        val config = withDevProperties("$required\napplication.port=8181\nconnection.websocket.ping_period_seconds=5") {
            // The path does not exist, so every value checked below can only come from PROPERTIES;
            // snake_case keys land in camelCase fields.
            readConfig("/nonexistent")
        }
        assertEquals(8181, config.application.port)
        assertEquals("test", config.application.name)
        assertEquals(5, config.connection.websocket.pingPeriodSeconds)
        assertEquals("http://127.0.0.1:8090", config.koronaStudio.baseUrl)
    }

    @Test
    fun `settings out of range or missing are refused`() {
        // Port 70000 exceeds the 65535 TCP limit and a ping period of 0 is refused, both with
        // IllegalArgumentException. Leaving out the required keys fails earlier, as hoplite's
        // ConfigException.
        assertFailsWith<IllegalArgumentException> {
            withDevProperties("$required\napplication.port=70000") { readConfig("/nonexistent") }
        }
        assertFailsWith<IllegalArgumentException> {
            withDevProperties("$required\napplication.port=8181\nconnection.websocket.ping_period_seconds=0") { readConfig("/nonexistent") }
        }
        assertFailsWith<ConfigException> {
            withDevProperties("application.port=8181") { readConfig("/nonexistent") }
        }
    }

    @Test
    fun `the first run asks for the settings and writes config properties`() {
        val dir = Files.createTempDirectory("first-run")
        // Nothing listens on this port, so the back office counts as offline and is accepted.
        val offlinePort = ServerSocket(0).use { it.localPort }
        // A port just released by a throwaway socket, so the setup sees it as free.
        val freePort = ServerSocket(0).use { it.localPort }
        // Read one per line in prompt order. The invalid account id comes before the valid one, so
        // setup must ask again rather than give up. The last two lines are yes/no replies.
        val answers = listOf(
            "http://127.0.0.1:$offlinePort/api/v3",
            "not-a-uuid", "11111111-1111-4111-8111-111111111111",
            "pos", "se=cret", "$freePort", "till", "n", "y",
        ).joinToString("\n")

        // True means setup finished; config.properties is then read back from the temporary
        // directory.
        assertTrue(checkInstallation(BufferedReader(StringReader(answers)), dir.toString()))
        val written = dir.resolve("config.properties").readText()
        assertContains(written, "korona_studio.account_id=11111111-1111-4111-8111-111111111111")
        assertContains(written, "application.port=$freePort")
        assertContains(written, "application.name=till")
        assertContains(written, "application.auto_start=false")
        // A value holding "=" is written whole.
        assertContains(written, "korona_studio.password=se=cret\n")
    }
}
