/*
 * Checks that an end-of-day closing exports as a zip of semicolon-separated CSV files plus an
 * index.xml, and that several exports merge into one file set. Each test builds closings from
 * EndOfDayClosing, runs them through the export transformation, collects the result into a
 * FileStore and reads it back with unzip. The table helper then turns each CSV into rows keyed by
 * column name, so the checks can name columns. The expected numbers come straight from the Sale
 * values passed in.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk

import java.io.ByteArrayInputStream
import java.math.BigDecimal
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.zip.ZipInputStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.DsfinvkExport
import net.selsania.korona.pos.fiskus.de.dsfinvk.file.FileStore
import net.selsania.korona.pos.fiskus.de.dsfinvk.taxonomie.DsfinvkExportTransformation.DSFINVK_EXPORT_TRANSFORMATION

class DsfinvkExportTest {

    /**
     * A fixed zoned time keeps every timestamp in the export the same from run to run; the sales
     * and the closing time are offsets from it.
     */
    private val day = ZonedDateTime.of(2026, 12, 15, 9, 0, 0, 0, ZoneId.of("Europe/Berlin"))

    /**
     * Reads the zipped bytes back entry by entry until nextEntry returns null; readAllBytes reads
     * only the current entry, and the linked map keeps entry order.
     */
    private fun unzip(store: FileStore): Map<String, String> {
        val files = linkedMapOf<String, String>()
        ZipInputStream(ByteArrayInputStream(store.toZippedStream().toByteArray())).use { zip ->
            generateSequence { zip.nextEntry }.forEach { files[it.name] = zip.readAllBytes().toString(Charsets.UTF_8) }
        }
        return files
    }

    /**
     * Blank lines are dropped so a trailing newline does not count as a row; the header is still
     * counted.
     */
    private fun rows(csv: String) = csv.lines().filter { it.isNotBlank() }

    /** The rows below the header, each as its columns by name. */
    private fun table(csv: String): List<Map<String, String>> {
        // The first line is the header and every line is split on each semicolon; zip stops at the
        // shorter list, so a short row just lacks the trailing keys. An empty CSV makes first()
        // throw.
        val (header, rows) = rows(csv).let { it.first().split(";") to it.drop(1) }
        return rows.map { header.zip(it.split(";")).toMap() }
    }

    @Test
    fun `an end-of-day closing exports as zipped DSFinV-K modules with an index`() {
        // Z number 42, closed ten hours after the day starts, with two sales carrying TSE
        // transaction numbers 5 and 6 and signature counters 9 and 12.
        val closing = EndOfDayClosing(42, day.plusHours(10), listOf(
            Sale("1", BigDecimal("11.90"), day, 5, 9),
            Sale("2", BigDecimal("2.38"), day.plusHours(1), 6, 12)))

        // The closing is transformed, turned into file writes and collected into one FileStore
        // before being unzipped for inspection.
        val files = unzip(DSFINVK_EXPORT_TRANSFORMATION.apply(closing).toFileDataWrite().collect(FileStore.combining()))

        assertTrue(files.getValue("index.xml").contains("transactions.csv"))
        // one row per receipt, each keyed by the Z number
        val transactions = table(files.getValue("transactions.csv"))
        assertEquals(listOf("42", "42"), transactions.map { it["Z_NR"] })
        // Amounts use a decimal comma, and the trailing zero is dropped: 11.90 is expected as
        // "11,9".
        assertEquals(listOf("11,9", "2,38"), transactions.map { it["UMS_BRUTTO"] })
        // the TSE rows carry the TSE transaction numbers and signature counters
        val tse = table(files.getValue("transactions_tse.csv"))
        assertEquals(listOf("5", "6"), tse.map { it["TSE_TANR"] })
        assertEquals(listOf("9", "12"), tse.map { it["TSE_TA_SIGZ"] })
        // the closing sums the day
        assertEquals("14,28", table(files.getValue("cashpointclosing.csv")).single()["Z_SE_BARZAHLUNGEN"])
        // One row, for the single TSE module the closing declares.
        assertEquals(1, table(files.getValue("tse.csv")).size)
    }

    @Test
    fun `exports of several closings share one index and one header per file`() {
        // Closings 1 and 2, each with one sale of amount 1 whose number, TSE transaction and
        // signature counter all equal the Z number.
        val exports = listOf(1L, 2L).map { z ->
            DSFINVK_EXPORT_TRANSFORMATION.apply(EndOfDayClosing(z, day, listOf(Sale("$z", BigDecimal.ONE, day, z, z))))
        }
        val files = unzip(exports.stream().collect(DsfinvkExport.toFileStore()))

        // Three rows means one shared header plus one data row per closing; a second header would
        // make four.
        assertEquals(3, rows(files.getValue("transactions.csv")).size)
        assertEquals(3, rows(files.getValue("cashpointclosing.csv")).size)
    }
}
