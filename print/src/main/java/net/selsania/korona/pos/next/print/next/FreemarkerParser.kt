/*
 * Renders a FreeMarker template string into HTML text, using a data model made from a list of
 * objects plus translation strings. The configuration is built once per instance, with the locale,
 * a default number format and the custom money, number and date formats. Each parse call installs
 * a new string loader that holds only the given template under a fixed name and fetches it back. A
 * later call therefore replaces the template of an earlier one.
 */
package net.selsania.korona.pos.next.print.next

import freemarker.cache.StringTemplateLoader
import freemarker.core.InvalidReferenceException
import freemarker.template.Configuration
import freemarker.template.TemplateExceptionHandler
import freemarker.template.Version
import net.selsania.korona.pos.next.print.next.utils.format.DateFormatFactory
import net.selsania.korona.pos.next.print.next.utils.format.DateTimeFormatFactory
import net.selsania.korona.pos.next.print.next.utils.format.MoneyNumberFormatFactory
import net.selsania.korona.pos.next.print.next.utils.format.NumberFormatFactory
import java.io.StringWriter
import java.util.Locale

internal class FreemarkerParser(
    locale: String
) {
    private val configuration = Configuration(Version(2, 3, 20)).apply {
        defaultEncoding = "UTF-8"
        // Only "de" and "en" set a locale; any other value keeps the configuration's default
        // locale.
        if (locale == "de")
            this.locale = Locale.GERMANY
        else if (locale == "en")
            this.locale = Locale.US
        // Plain numbers print with two decimals, so 3 becomes "3.00" and 2.456 becomes "2.46".
        setNumberFormat("0.00")
        // Template errors are thrown to the caller instead of being written into the output.
        templateExceptionHandler = TemplateExceptionHandler.RETHROW_HANDLER
        customNumberFormats = mapOf(
            "money" to MoneyNumberFormatFactory(),
            "number" to NumberFormatFactory()
        )
        customDateFormats = mapOf(
            "dateTimeBasic" to DateTimeFormatFactory(),
            "dateBasic" to DateFormatFactory()
        )
    }

    fun parseFreemarkerToHTML(
        classElements: List<Any>,
        translations: Map<String, String>,
        templateContent: String
    ): String {
        // Each object is keyed by its simple class name, so a Receipt becomes "Receipt", and a
        // later object with the same class name replaces an earlier one. Translations are added
        // last, so a translation key equal to a class name overrides that object.
        val dataModel = classElements.associateBy { getClassName(it) } + translations
        val loader = StringTemplateLoader()
        loader.putTemplate("template", templateContent)
        configuration.templateLoader = loader
        val tpl = configuration.getTemplate("template")
        val stringWriter = StringWriter()
        try {
            tpl.process(dataModel, stringWriter)
        } catch (e: InvalidReferenceException) {
            throw Exception("Could not Process Template. ParameterError: ${e.localizedMessage}", e)
        }
        return stringWriter.toString()
    }

    private fun <T> getClassName(classElement: T): String {
        // A null element gets the key "".
        return classElement?.javaClass?.simpleName ?: ""
    }
}
