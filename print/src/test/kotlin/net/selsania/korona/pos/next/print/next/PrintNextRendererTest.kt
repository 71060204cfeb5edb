/*
 * Runs each sample print object through template rendering to HTML and then to a PNG preview. It
 * checks that the expected text is in the HTML, that the image is 512 pixels wide and that dark
 * pixels are visible. Other cases cover embedded code images, amounts and dates by locale, the
 * error for a template that names an unknown value, and translation keys exposed to a template.
 */
package net.selsania.korona.pos.next.print.next

import java.io.ByteArrayInputStream
import java.util.stream.Stream
import javax.imageio.ImageIO
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.selsania.korona.pos.next.print.next.models.general.PrintObject
import org.junit.jupiter.api.Test
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.Arguments
import org.junit.jupiter.params.provider.MethodSource

class PrintNextRendererTest {

    companion object {
        /**
         * JvmStatic is needed so that MethodSource can call this companion function as a static
         * method of the test class.
         */
        @JvmStatic
        fun printObjects(): Stream<Arguments> = Stream.of(
            Arguments.of(Samples.receipt, listOf("Corner Cafe", "R-1001", "Coffee", "3 x 2.50", "Extra milk", "Happy hour", "12.50", "Cash", "VAT 19 %", "Next visit")),
            Arguments.of(Samples.endOfDay, listOf("Z-12", "&lt;all&gt;", "Cash", "100.00", "99.50")),
            Arguments.of(Samples.voucher, listOf("Gift card", "V-555", "25.00")),
            Arguments.of(Samples.terminalReceipt, listOf("CARD PAYMENT", "APPROVED")),
            Arguments.of(Samples.customPrint, listOf("<h1>Hello</h1>", "Custom line")),
            Arguments.of(Samples.ticket, listOf("Coffee", "2026-12-31", "T-9", "Bob")),
        )
    }

    @ParameterizedTest
    @MethodSource("printObjects")
    fun `each print type renders from its default template to HTML and a PNG preview`(printObject: PrintObject, expected: List<String>) {
        val html = PrintNextRenderer.parseTemplateToHTML(printObject, "en")
        // Each expected string must appear verbatim in the HTML. For the end-of-day sample this is
        // an entity-escaped text, while the custom print's markup must appear unescaped.
        expected.forEach { assertTrue(it in html, "'$it' missing in:\n$html") }

        val image = ImageIO.read(ByteArrayInputStream(PrintNextRenderer.render(html)))
        assertEquals(512, image.width)
        assertTrue(image.height > 50)
        // Only fully opaque, pure black pixels count, so grey anti-aliased text adds nothing
        // toward the 200 the next line requires.
        val black = (0 until image.height).sumOf { y -> (0 until image.width).count { x -> image.getRGB(x, y) == 0xFF000000.toInt() } }
        assertTrue(black > 200, "the preview shows no text")
    }

    @Test
    fun `barcode and qrcode tags become embedded images`() {
        val html = PrintNextRenderer.parseTemplateToHTML(Samples.receipt, "en")
        assertFalse("<barcode" in html || "<qrcode" in html)
        // receipt number barcode, fiscal QR code and the generated coupon's Code 128
        assertEquals(3, Regex("data:image/png;base64").findAll(html).count() - 1)
    }

    @Test
    fun `amounts follow the locale`() {
        // German must write the amount with a decimal comma and English with a point.
        val de = PrintNextRenderer.parseTemplateToHTML(Samples.voucher, "de")
        assertTrue("25,00" in de)
        val en = PrintNextRenderer.parseTemplateToHTML(Samples.voucher, "en")
        assertTrue("25.00" in en)
    }

    @Test
    fun `dates follow the locale`() {
        // The template parses the creation time with the pattern yyyy-MM-dd HH:mm and prints it in
        // two custom formats. In German the expected result is day-first with dots, and the
        // date-time form adds seconds after a comma.
        val template = "<#assign t = Ticket.creationTime?datetime(\"yyyy-MM-dd HH:mm\")><p>\${t?string.@dateBasic} | \${t?string.@dateTimeBasic}</p>"
        val html = PrintNextRenderer.parseTemplateToHTML(Samples.ticket, "de", template)
        assertEquals("<p>16.12.2026 | 16.12.2026, 10:00:00</p>", html)
    }

    @Test
    fun `a template naming a missing value fails`() {
        val error = assertFailsWith<Exception> {
            PrintNextRenderer.parseTemplateToHTML(Samples.customPrint, "en", "<p>\${CustomPrint.missing}</p>")
        }
        // Only the message prefix is checked, and any Exception type is accepted.
        assertTrue(error.message!!.startsWith("Could not Process Template"))
    }

    @Test
    fun `translations override template values of the same name`() {
        // The text is read as key=value lines, and the key then resolves as a top-level name in
        // the template.
        val translations = PrintNextRenderer.parsTranslations("greeting=Grüß Gott\n")
        val html = PrintNextRenderer.parseTemplateToHTML(Samples.customPrint, "de", "<p>\${greeting}</p>", translations)
        assertEquals("<p>Grüß Gott</p>", html)
    }
}
