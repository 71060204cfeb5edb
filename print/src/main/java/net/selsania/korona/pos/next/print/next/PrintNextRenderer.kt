/*
 * Turns print objects into monochrome PNG images. A FreeMarker template and translations produce
 * HTML, and barcode and QR placeholders are replaced. The HTML is then converted to XHTML, laid
 * out by the Java2D renderer at a fixed pixel width with fonts loaded from the classpath,
 * thresholded and encoded as PNG. Templates and translations come from classpath resources unless
 * the caller supplies them. The usual call order is parseTemplateToHTML, then render or
 * renderBase64.
 */
package net.selsania.korona.pos.next.print.next

import io.ktor.util.encodeBase64
import net.selsania.korona.pos.next.print.next.models.general.CustomPrint
import net.selsania.korona.pos.next.print.next.models.general.EndOfDayStatement
import net.selsania.korona.pos.next.print.next.models.general.PaymentTerminalReceipt
import net.selsania.korona.pos.next.print.next.models.general.PrintObject
import net.selsania.korona.pos.next.print.next.models.general.Receipt
import net.selsania.korona.pos.next.print.next.models.general.Ticket
import net.selsania.korona.pos.next.print.next.models.general.VoucherTransaction
import net.selsania.korona.pos.next.print.next.utils.DitheringUtils
import net.selsania.korona.pos.next.print.next.utils.replaceBarcodes
import net.selsania.korona.pos.next.print.next.utils.replaceQrCodes
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.xhtmlrenderer.swing.Java2DRenderer
import org.xhtmlrenderer.util.FSImageWriter
import java.awt.Font
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Properties
import javax.imageio.ImageIO
import kotlin.io.copyTo

object PrintNextRenderer {

    /**
     * Default render width in pixels, used when no paperWidth is given.
     */
    private const val PIXEL_WIDTH = 512

    private const val TEMPLATE_FOLDER_NAME = "templates"

    /**
     * Accepts only the six template file names that getDefaultTemplateContent loads from the
     * templates folder.
     */
    fun isTemplateFileName(fileName: String) = when (fileName) {
        "Receipt.ftl" -> true
        "Ticket.ftl" -> true
        "CustomPrint.ftl" -> true
        "PaymentTerminalReceipt.ftl" -> true
        "VoucherTransaction.ftl" -> true
        "EndOfDay.ftl" -> true
        else -> false
    }

    fun isTranslationFileName(fileName: String): Boolean {
        return fileName == "translation_de.properties" || fileName == "translation_en.properties"
    }

    /**
     * Returns the same PNG bytes as render, encoded as Base64 text.
     */
    fun renderBase64(
        html: String,
        paperHeight: Int = -1,
        paperWidth: Int = PIXEL_WIDTH
    ) = render(
        html,
        paperHeight,
        paperWidth
    ).encodeBase64()

    fun render(
        html: String,
        paperHeight: Int = -1,
        paperWidth: Int = PIXEL_WIDTH
    ): ByteArray {
        // The renderer reads from a file, so the XHTML is written to a temp file first. Barcode
        // and QR replacement runs here too, so raw HTML that did not come from parseTemplateToHTML
        // is also handled.
        val tempFile = File.createTempFile("temp", ".xhtml").also {
            it.writeText(toXhtml(html.replaceBarcodes().replaceQrCodes()))
        }
        // A height of -1 lets the renderer size the page height to its content.
        val renderer = Java2DRenderer(tempFile, paperWidth, -1)
        val possibleFonts = listOf("NotoSans", "Roboto")
        // Each family is paired with each suffix, giving 2 × 8 = 16 mappings. For example,
        // "Roboto" with "Bold" maps the font name "RobotoBold" to templates/fonts/RobotoBold.ttf.
        val possibleFontTypes = listOf("", "Black", "Bold", "ExtraBold", "Light", "Medium", "SemiBold", "Thin")
        // Possible fonts
        possibleFonts.forEach { font ->
            possibleFontTypes.forEach { type ->
                renderer.sharedContext.setFontMapping(
                    "$font$type",
                    this::class.java.classLoader.getResourceAsStream("$TEMPLATE_FOLDER_NAME/fonts/$font$type.ttf").use {
                        Font.createFont(
                            Font.TRUETYPE_FONT,
                            it
                        )
                    }
                )
            }
        }
        // The rendered image is written to bytes and read back as a BufferedImage so that it can
        // be thresholded.
        val image = ByteArrayOutputStream().use {
            FSImageWriter().write(renderer.image, it)
            ImageIO.read(ByteArrayInputStream(it.toByteArray()))
        }
        tempFile.delete()
        // The thresholded image is drawn onto its own graphics, scaled to paperWidth by
        // paperHeight. The graphics context is disposed afterwards to release it.
        return DitheringUtils.thresholdImage(image).apply dithered@{
            this.graphics.apply {
                drawImage(this@dithered, 0, 0, paperWidth, paperHeight, null)
                dispose()
            }
        }.let {
            ByteArrayOutputStream().use {  outputStream ->
                ImageIO.write(it, "png", outputStream)
                outputStream.toByteArray()
            }
        }
    }

    /**
     * Jsoup accepts loose HTML, and XML output syntax emits the well-formed markup, with closed
     * void tags, that the XHTML renderer parses.
     */
    fun toXhtml(html: String): String {
        val doc = Jsoup.parse(html, "UTF-8")
        doc.outputSettings().apply {
            syntax(Document.OutputSettings.Syntax.xml)
        }
        return doc.html()
    }

    /**
     * The when has no else branch, so PrintObject must be sealed, and adding a subtype requires a
     * new branch here.
     */
    fun getDefaultTemplateContent(printObject: PrintObject): String {
        val classLoader = Thread.currentThread().contextClassLoader
        val name = when(printObject) {
            is Receipt -> "$TEMPLATE_FOLDER_NAME/Receipt.ftl"
            is EndOfDayStatement -> "$TEMPLATE_FOLDER_NAME/EndOfDay.ftl"
            is VoucherTransaction -> "$TEMPLATE_FOLDER_NAME/VoucherTransaction.ftl"
            is PaymentTerminalReceipt -> "$TEMPLATE_FOLDER_NAME/PaymentTerminalReceipt.ftl"
            is CustomPrint -> "$TEMPLATE_FOLDER_NAME/CustomPrint.ftl"
            is Ticket -> "$TEMPLATE_FOLDER_NAME/Ticket.ftl"
        }
        // The resource is copied to a temp file, read as text, and the file is deleted in finally
        // even if reading fails. A missing resource leads to an IOException.
        return classLoader.getResourceAsStream(name)?.use { File.createTempFile("print", "").copyInputStreamToFile(it) }
            ?.let { file -> try { file.readText() } finally { file.delete() } }
            ?: throw IOException("Could not read Resources")
    }

    /**
     * The default arguments are evaluated only when omitted, so passing templateContent or
     * translations skips the resource reads.
     */
    fun parseTemplateToHTML(
        printObject: PrintObject,
        locale: String,
        templateContent: String = getDefaultTemplateContent(printObject),
        translations: Map<String, String> = getDefaultTranslations(locale)
    ): String {
        // A fresh parser is made on every call. The single object is exposed to the template under
        // its class name, for example "Receipt".
        return FreemarkerParser(locale).parseFreemarkerToHTML(listOf(printObject), translations, templateContent)
            .replaceBarcodes()
            .replaceQrCodes()
    }

    /**
     * The text is encoded and decoded as UTF-8, so non-ASCII values survive. A duplicate key keeps
     * its last value.
     */
    fun parsTranslations(translationContent: String): Map<String, String> {
        val props = Properties()
        props.load(InputStreamReader(ByteArrayInputStream(translationContent.toByteArray()), Charsets.UTF_8).buffered())
        return props.entries.associate { it.key.toString() to it.value.toString() }
    }

    fun getDefaultTranslations(languageTag: String): Map<String, String> {
        val classLoader = Thread.currentThread().contextClassLoader
        // Looks for translations/translation_<tag>.properties. An unknown tag yields an empty map
        // instead of an error.
        val stream = classLoader.getResourceAsStream("translations/translation_${languageTag}.properties")
        return stream
            ?.let {
                InputStreamReader(it, Charsets.UTF_8).buffered().use { reader -> reader.readText() }
            }?.let {
                parsTranslations(it)
            } ?: emptyMap<String, String>()
    }
}

/**
 * Copies the whole stream into this file, replacing any earlier content, and returns the file for
 * chaining. Only the output stream is closed here; the caller closes the input.
 */
internal fun File.copyInputStreamToFile(inputStream: InputStream): File {
    FileOutputStream(this).use { fileOut -> inputStream.copyTo(fileOut) }
    return this
}
