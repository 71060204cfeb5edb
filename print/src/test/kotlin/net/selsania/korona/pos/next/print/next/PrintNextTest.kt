package net.selsania.korona.pos.next.print.next

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.io.RandomAccessFile
import javax.imageio.ImageIO
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.print.next.models.NetworkPort
import net.selsania.korona.pos.next.print.next.models.SystemPrinterPort
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus
import net.selsania.korona.pos.next.print.next.models.printer.PrintMethod
import net.selsania.korona.pos.next.print.next.models.printer.PrinterType
import net.selsania.korona.pos.next.print.next.output.PhysicalPrinterChannel
import net.selsania.korona.pos.next.print.next.output.PrinterChannel
import net.selsania.korona.pos.next.print.next.output.SocketPrinterChannel
import net.selsania.korona.pos.next.print.next.printers.EscPosPrinter
import net.selsania.korona.pos.next.print.next.printers.FGLPrinter
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PrintNextTest {

    /**
     * Each Int keeps only its low 8 bits, so 0xFF becomes -1 and values above 127 can be written
     * as plain numbers.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /**
     * A newline followed by the ESC/POS GS V cut command. Each ESC/POS job checked here ends with
     * it.
     */
    private val cut = bytes(0x0A, 0x1D, 0x56, 0x41, 0x00)

    /** 16 x 24 pixels, the left half black. */
    private val halfBlack = Samples.png(BufferedImage(16, 24, BufferedImage.TYPE_INT_RGB).apply {
        // White is filled first and then columns 0 to 7 black, so every row is 8 dark pixels
        // followed by 8 light ones.
        createGraphics().apply { color = Color.WHITE; fillRect(0, 0, 16, 24); color = Color.BLACK; fillRect(0, 0, 8, 24); dispose() }
    })

    /** The ESC * form of [halfBlack]: one 24-dot band of 16 columns. */
    private val halfBlackEscOld = bytes(0x1B, 0x33, 24, 0x1B, 0x2A, 33, 16, 0) +
        ByteArray(8 * 3) { -1 } + ByteArray(8 * 3) + bytes(0x0A) + cut

    @Test
    fun `a receipt reaches a network ESC-POS printer as raster image blocks`() = runBlocking {
        val png = PrintNextRenderer.render(PrintNextRenderer.parseTemplateToHTML(Samples.receipt, "en"))
        val height = ImageIO.read(ByteArrayInputStream(png)).height
        StandInPrinter().use { printer ->
            PrintNext(NetworkPort("127.0.0.1", printer.port), PrintMethod.ESC_NEW, PrinterType.ESC, "IBM437").print(png)
            // Two connections are expected, the code page selection first and the image job
            // second.
            val (codePage, job) = printer.received(2)
            // ESC t 0 selects character table 0 for the IBM437 setting.
            assertContentEquals(bytes(0x1B, 0x74, 0), codePage)
            // GS 8 L blocks, each small enough for the printer buffer, that together hold every row
            var at = 0
            var rows = 0
            // Each block is GS 8 L, four length bytes of which only the low two are read, then ten
            // parameter bytes ending with width and row count, then 64 data bytes per row for the
            // 512-dot width.
            while (at < job.size - cut.size) {
                assertContentEquals(bytes(0x1D, 0x38, 0x4C), job.copyOfRange(at, at + 3))
                val length = (job[at + 3].toInt() and 0xff) or ((job[at + 4].toInt() and 0xff) shl 8)
                // Capped at 4000 bytes, a block holds at most (4000 - 10) / 64 = 62 rows.
                assertTrue(length <= 4000)
                assertEquals(512, (job[at + 13].toInt() and 0xff) or ((job[at + 14].toInt() and 0xff) shl 8))
                val blockRows = (job[at + 15].toInt() and 0xff) or ((job[at + 16].toInt() and 0xff) shl 8)
                assertEquals(10 + 64 * blockRows, length)
                rows += blockRows
                // Seven bytes cover GS 8 L and its four length bytes, and the length counts
                // everything after them.
                at += 7 + length
                // After each block comes GS ( L with function byte 2, which prints the stored
                // graphics before the next block.
                assertContentEquals(bytes(0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x02), job.copyOfRange(at, at + 7))
                at += 7
            }
            // The row counts of all blocks must add up to the PNG height, so no row is dropped or
            // repeated.
            assertEquals(height, rows)
            assertContentEquals(cut, job.copyOfRange(at, job.size))
        }
    }

    @Test
    fun `the raster image holds one bit a pixel, dark pixels set`() = runBlocking {
        StandInPrinter().use { printer ->
            PrintNext(NetworkPort("127.0.0.1", printer.port), PrintMethod.ESC_NEW, PrinterType.ESC, "IBM437").print(halfBlack)
            val job = printer.received(2)[1]
            // For 16 x 24 the length is 10 + 2 bytes per row x 24 rows = 58. Width 16 and height
            // 24 follow as low and high bytes. Each row is 0xFF for the 8 black pixels and then 0.
            val expected = bytes(0x1D, 0x38, 0x4C, 58, 0, 0, 0, 0x30, 0x70, 0x30, 1, 1, 0x31, 16, 0, 24, 0) +
                ByteArray(48) { if (it % 2 == 0) -1 else 0 } + bytes(0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x02) + cut
            assertContentEquals(expected, job)
        }
    }

    @Test
    fun `the older bit image form goes to a device file`(@TempDir dir: File) = runBlocking {
        // A named pipe stands in for a printer device such as /dev/usb/lp0.
        val device = File(dir, "lp0")
        // mkfifo must exist and exit with 0, so this test needs a system that provides it.
        assertEquals(0, ProcessBuilder("mkfifo", device.path).start().waitFor())
        // The pipe is opened for reading and writing before the print, so the printer's open of
        // the path has a partner and the bytes wait in the pipe until they are read below.
        RandomAccessFile(device, "rw").use { reader ->
            val channel = object : PrinterChannel {
                // Each connect opens a PrinterDevice on the pipe path.
                override suspend fun connect() = PhysicalPrinterChannel.PrinterDevice(device.path)
                override fun connectionConfiguration() = device.path
            }
            // ESC_OLD gives ESC 3 24 line spacing, then ESC * mode 33 with 16 columns of 3 bytes
            // each: 8 all-dark columns and 8 blank ones, followed by a newline and the cut.
            EscPosPrinter(channel, "IBM437", PrintMethod.ESC_OLD).print(halfBlack)
            val buffer = ByteArray(4096)
            // The bytes returned by a single read must equal the whole job.
            assertContentEquals(halfBlackEscOld, buffer.copyOf(reader.read(buffer)))
        }
    }

    @Test
    fun `a FGL printer gets the image rotated for landscape, row by row`() = runBlocking {
        // The 16 x 24 image arrives rotated to 24 wide and 16 high. That gives column 24 + 10 =
        // 34, G24, and 16 row commands, one per former column.
        StandInPrinter().use { printer ->
            PrintNext(NetworkPort("127.0.0.1", printer.port), PrintMethod.ESC_NEW, PrinterType.FGL, "IBM437").print(halfBlack)
            // ISO-8859-1 maps each byte to one char, so the raw pixel bytes can be searched as
            // text.
            val job = String(printer.received(1)[0], Charsets.ISO_8859_1)
            assertTrue(job.startsWith("\u001Bc<P1><FGL><LM><RC0,34><G24>"))
            assertEquals(16, Regex("<RC\\d+,34><G24>").findAll(job).count())
            // The job ends with the last row's newline followed by the <p> command the FGL printer
            // writes as its cut.
            assertTrue(job.endsWith("\n<p>"))
        }
    }

    @Test
    fun `a FGL row lists its pixels mirrored, one byte each`() = runBlocking {
        // A 4 x 2 white image in which only pixel (0, 0) is black.
        val image = Samples.png(BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = Color.WHITE; fillRect(0, 0, 4, 2); dispose() }
            setRGB(0, 0, Color.BLACK.rgb)
        })
        // Portrait sends the rows unrotated, so the column is 4 + 10 = 14. Row 0 ends in 64
        // because the row bytes are mirrored and x = 0 lands last. Row 1 is all 0.
        StandInPrinter().use { printer ->
            FGLPrinter(SocketPrinterChannel("127.0.0.1", printer.port), printMethod = PrintMethod.PORTRAIT).print(image)
            val expected = "\u001Bc<P1><FGL><LM><RC0,14><G4>".toByteArray() + bytes(0, 0, 0, 64) + "\n<RC1,14><G4>".toByteArray() +
                bytes(0, 0, 0, 0) + "\n<p>".toByteArray()
            assertContentEquals(expected, printer.received(1)[0])
        }
    }

    @Test
    fun `a FGL row prints light grey blank and dark grey as a dot`() = runBlocking {
        // 0xC0C0C0 has luma 192, which is not below 128, so it stays 0. 0x404040 has luma 64 and
        // prints 64. Mirrored, the row reads 64 then 0.
        val image = Samples.png(BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB).apply {
            setRGB(0, 0, 0xC0C0C0)
            setRGB(1, 0, 0x404040)
        })
        StandInPrinter().use { printer ->
            FGLPrinter(SocketPrinterChannel("127.0.0.1", printer.port), printMethod = PrintMethod.PORTRAIT).print(image)
            val expected = "\u001Bc<P1><FGL><LM><RC0,12><G2>".toByteArray() + bytes(64, 0) + "\n<p>".toByteArray()
            assertContentEquals(expected, printer.received(1)[0])
        }
    }

    @Test
    fun `printer status answers map to paper and drawer states`() = runBlocking {
        StandInPrinter(12).use {
            assertEquals(PaperStatus.END, EscPosPrinter(SocketPrinterChannel("127.0.0.1", it.port), "IBM437", PrintMethod.ESC_NEW).getPaperStatus())
        }
        StandInPrinter(0).use {
            // Byte 0, read as a drawer state, must give OPEN.
            assertEquals(CashDrawerState.OPEN, PrintNext(NetworkPort("127.0.0.1", it.port), PrintMethod.ESC_NEW, PrinterType.ESC, "IBM437").cashDrawerState())
        }
        StandInPrinter(0x0f).use {
            // Byte 0x0f sent to an FGL printer must give NEAR_END.
            assertEquals(PaperStatus.NEAR_END, FGLPrinter(SocketPrinterChannel("127.0.0.1", it.port)).getPaperStatus())
        }
    }

    @Test
    fun `a FGL error answer fails the print, an acknowledgement passes`() = runBlocking {
        StandInPrinter(0x10).use {
            // printAndRespond throws a kotlin Error, so the check names Error rather than
            // Exception. Byte 0x10 must map to the plain out-of-paper message.
            val error = assertFailsWith<Error> { FGLPrinter(SocketPrinterChannel("127.0.0.1", it.port)).printAndRespond(halfBlack) }
            assertEquals("Out of paper", error.message)
        }
        StandInPrinter(0x06).use {
            // Byte 0x06 must return normally, and the job must still reach the printer.
            FGLPrinter(SocketPrinterChannel("127.0.0.1", it.port)).printAndRespond(halfBlack)
            assertTrue(it.received(1)[0].isNotEmpty())
        }
    }

    @Test
    fun `a system printer that the machine lacks takes the job and reports no status`() = runBlocking {
        // With an unknown system printer name, print must not throw and both status queries must
        // give NOT_PROVIDED.
        val printNext = PrintNext(SystemPrinterPort("No such printer"), PrintMethod.ESC_NEW, PrinterType.ESC, "IBM437")
        printNext.print(halfBlack)
        assertEquals(CashDrawerState.NOT_PROVIDED, printNext.cashDrawerState())
        assertEquals(PaperStatus.NOT_PROVIDED, printNext.printer.getPaperStatus())
    }
}
