/*
 * Tests initializeLoggers by pointing logWorkingDir at a JUnit temp directory, writing one plain
 * line and one journal entry under a trace id, and reading the resulting files. initializeLoggers
 * resets the shared logger context, so each test sets the directory first and then initializes
 * again.
 */
package net.selsania.korona.pos.next.shared.utils

import ch.qos.logback.classic.Level
import java.nio.file.Path
import java.util.UUID
import kotlin.io.path.exists
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.selsania.korona.pos.next.model.app.message.CancelPosTransactionAction
import org.junit.jupiter.api.io.TempDir

class LogbackTest {

    @TempDir
    lateinit var dir: Path

    private val posId = UUID.randomUUID()

    private fun logBoth() {
        // Both log calls run inside the same trace id, so both outputs can be checked for it.
        withTraceID(TraceID("abc123")) {
            "LogbackTest".getLogger().info("hello")
            WEBSOCKET_LOGGER.info(JournalMessageMarker(posId, "ctx-1", CancelPosTransactionAction("ctx-1")), "incoming")
        }
    }

    @Test
    fun `log lines go to the main log with their trace id and journal entries to the journal only`() {
        // This must come before initializeLoggers, because the appenders read the directory when
        // they are built.
        logWorkingDir = dir.toString()
        initializeLoggers(Level.INFO)
        logBoth()

        val main = dir.resolve("logs/current.log").readText()
        // The %traceId pattern puts the id in angle brackets before the message.
        assertContains(main, "<abc123> - hello")
        // The websocket logger is not additive, so its entry must stay out of the main log.
        assertFalse("incoming" in main)

        val journal = dir.resolve("logs/journal/current.log").readLines()
        // Each journal entry is one JSON line, and only one entry was written.
        assertEquals(1, journal.size)
        val entry = Json.parseToJsonElement(journal.single()).jsonObject
        // Type, trace id and pos id are expected as top-level fields, with the action nested under
        // message.
        assertEquals("INCOMING", entry["type"]!!.jsonPrimitive.content)
        assertEquals("abc123", entry["traceID"]!!.jsonPrimitive.content)
        assertEquals(posId.toString(), entry["posId"]!!.jsonPrimitive.content)
        assertEquals("ctx-1", entry["message"]!!.jsonObject["contextId"]!!.jsonPrimitive.content)
    }

    @Test
    fun `with logJournalToMainLog the journal goes to the main log`() {
        logWorkingDir = dir.toString()
        initializeLoggers(Level.INFO, LogFileType.DEFAULT, logJournalToMainLog = true)
        logBoth()

        val main = dir.resolve("logs/current.log").readText()
        assertContains(main, "<abc123> - incoming")
        // The journal appender is never started in this mode, so its file is never created.
        assertFalse(dir.resolve("logs/journal/current.log").exists())
    }
}
