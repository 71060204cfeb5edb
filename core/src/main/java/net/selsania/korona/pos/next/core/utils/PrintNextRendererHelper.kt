package net.selsania.korona.pos.next.core.utils

import cloud.apiv3.store.dao.ReportFileDao
import java.nio.file.Path
import kotlin.io.path.readText
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.print.next.PrintNextRenderer
import net.selsania.korona.pos.next.print.next.models.general.CustomPrint
import net.selsania.korona.pos.next.print.next.models.general.EndOfDayStatement
import net.selsania.korona.pos.next.print.next.models.general.PaymentTerminalReceipt
import net.selsania.korona.pos.next.print.next.models.general.PrintObject
import net.selsania.korona.pos.next.print.next.models.general.Receipt
import net.selsania.korona.pos.next.print.next.models.general.Ticket
import net.selsania.korona.pos.next.print.next.models.general.VoucherTransaction
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction

/**
 * Helper for rendering print objects using templates from the configured template directory or from the database.
 * - Template and translations are taken from the template directory if present, otherwise from the database (reportFile table).
 * - If not present, default values from the PrintNextRenderer library are used.
 */
object PrintNextRendererHelper {

    /** Locale for translations (e.g. "en", "de"). Default: "en". */
    var locale: String = "en"

    /** Path to the directory with template files (e.g. Receipt.ftl, translations/translation_en.properties). Initialized via initializePrintNextConfiguration(). */
    var printTemplatesFolderPath: Path? = null

    /**
     * Reads a stored template or translation file from master data, matched by type XREPORT and
     * exact filename, and decodes it as UTF-8. A missing row and any exception both give null, so
     * callers fall back to library defaults.
     */
    private fun reportFile(context: PosNext, fileName: String): String? {
        return try {
            return transaction(context.masterDataDatabase) {
                return@transaction ReportFileDao.selectAll()
                    .where { ReportFileDao.type eq "XREPORT" and (ReportFileDao.filename eq fileName) }
                    .limit(1)
                    .map { it[ReportFileDao.document] }
                    .firstOrNull()?.data?.byteArray?.toString(Charsets.UTF_8)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Loads the template content from the printTemplatesFolderPath directory or from the database (reportFile).
     * If not available, falls back to the default template from the library.
     */
    private fun templateContent(context: PosNext, printObject: PrintObject): String {
        // This when has no else branch, so it must cover every PrintObject subtype. A new subtype
        // needs its template file name here.
        val fileName = when (printObject) {
            is Receipt -> "Receipt.ftl"
            is EndOfDayStatement -> "EndOfDay.ftl"
            is VoucherTransaction -> "VoucherTransaction.ftl"
            is PaymentTerminalReceipt -> "PaymentTerminalReceipt.ftl"
            is CustomPrint -> "CustomPrint.ftl"
            is Ticket -> "Ticket.ftl"
        }
        // A regular file in the template folder takes priority over the database. The return
        // leaves templateContent from inside let. If no folder is set, this step is skipped.
        printTemplatesFolderPath?.resolve(fileName)?.takeIf { it.isFileAndExists() }?.toFile()?.readText()?.let { content -> return content }

        return reportFile(context, fileName) ?: PrintNextRenderer.getDefaultTemplateContent(printObject)
    }

    /**
     * Loads the translations from the printTemplatesFolderPath/translations directory or from the database/reportFile.
     * Merges default translations from the library with file/DB translations (file/DB override).
     */
    private fun translations(context: PosNext, locale: String): Map<String, String> {
        val fileName = "translation_$locale.properties"

        val translations = mutableMapOf<String, String>()

        // Library defaults are added first, so file or database entries with the same key override
        // them. Keys missing from those sources keep their default values.
        translations.putAll(PrintNextRenderer.getDefaultTranslations(locale))

        // When the translation file exists, its entries are merged and the database is never
        // queried.
        printTemplatesFolderPath?.resolve("translations")?.resolve(fileName)?.takeIf { it.isFileAndExists() }?.readText()?.let { PrintNextRenderer.parsTranslations(it) }?.let {
            translations.putAll(it)
            return translations
        }

        val dBTransactions = reportFile(context, "translation_$locale.properties")?.let { PrintNextRenderer.parsTranslations(it) } ?: emptyMap()

        translations.putAll(dBTransactions)

        return translations
    }

    /**
     * The transaction is converted with an empty map. The default width of 512 and height of -1
     * are passed to the renderer unchanged.
     */
    fun renderBase64(
        salesTransaction: SalesTransaction,
        posNext: PosNext,
        paperWidth: Int = 512,
        paperHeight: Int = -1,
    ): String {
        val receipt = salesTransaction.toPrintObject(emptyMap(), posNext)
        // The template and translations are loaded again on every render call, so changes to the
        // folder or database apply to later renders without a reinit.
        val receiptHtml = PrintNextRenderer.parseTemplateToHTML(receipt, locale, templateContent(posNext, receipt), translations(posNext, locale))
        return PrintNextRenderer.renderBase64(
            receiptHtml,
            paperHeight = paperHeight,
            paperWidth = paperWidth,
        )
    }

    fun renderByteArray(
        posNext: PosNext,
        printObject: PrintObject,
        paperWidth: Int = 512,
        paperHeight: Int = -1,
    ): ByteArray {
        return PrintNextRenderer.render(
            PrintNextRenderer.parseTemplateToHTML(printObject, locale, templateContent(posNext, printObject), translations(posNext, locale)),
            paperHeight = paperHeight,
            paperWidth = paperWidth,
        )
    }

    /**
     * Unlike the other renderBase64 overload, this one returns the raw bytes from
     * PrintNextRenderer.render, not a String.
     */
    fun renderBase64(
        endOfDayStatement: net.selsania.korona.pos.next.core.data.models.EndOfDayStatement,
        posNext: PosNext,
        paperWidth: Int = 512,
        paperHeight: Int = -1,
    ): ByteArray {
        val zReport = endOfDayStatement.toPrintObject(emptyMap(), posNext)
        return PrintNextRenderer.render(
            PrintNextRenderer.parseTemplateToHTML(zReport, locale, templateContent(posNext, zReport), translations(posNext, locale)),
            paperHeight = paperHeight,
            paperWidth = paperWidth,
        )
    }

    fun renderBase64(
        posNext: PosNext,
        printObject: PrintObject,
        paperWidth: Int = 512,
        paperHeight: Int = -1,
    ): String {
        return PrintNextRenderer.renderBase64(
            PrintNextRenderer.parseTemplateToHTML(printObject, locale, templateContent(posNext, printObject), translations(posNext, locale)),
            paperHeight = paperHeight,
            paperWidth = paperWidth,
        )
    }
}
