/*
 * Formats money for FreeMarker with exactly two decimals, using a German comma or English dot
 * separator by template locale.
 */
package net.selsania.korona.pos.next.print.next.utils.format

import freemarker.core.Environment
import freemarker.core.TemplateFormatUtil
import freemarker.core.TemplateNumberFormat
import freemarker.core.TemplateNumberFormatFactory
import freemarker.template.TemplateNumberModel
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class MoneyNumberFormatFactory : TemplateNumberFormatFactory() {
    override fun get(params: String?, locale: Locale?, env: Environment?): TemplateNumberFormat {
        // Any parameter after the format name is rejected.
        TemplateFormatUtil.checkHasNoParameters(params)
        // Only the language is checked, so "de-AT" also gets the German form and any other or null
        // locale gets English.
        return if (locale?.language == "de") {
            DeMoneyNumberFormat()
        } else {
            EnMoneyNumberFormat()
        }
    }

    class DeMoneyNumberFormat : TemplateNumberFormat() {
        override fun getDescription(): String = "DE money number format"

        override fun isLocaleBound(): Boolean = true

        override fun formatToPlainText(numberModel: TemplateNumberModel?): String {
            val number = TemplateFormatUtil.getNonNullNumber(numberModel)
            // The pattern has no grouping, keeps one integer digit and rounds to two decimals
            // half-even: 1234.5 gives "1234,50" and 0.125 gives "0,12".
            val df = DecimalFormat("#0.00")
            df.decimalFormatSymbols = DecimalFormatSymbols(Locale.GERMANY)
            return df.format(number)
        }
    }

    class EnMoneyNumberFormat : TemplateNumberFormat() {
        override fun getDescription(): String = "EN money number format"

        override fun isLocaleBound(): Boolean = true

        override fun formatToPlainText(numberModel: TemplateNumberModel?): String {
            val number = TemplateFormatUtil.getNonNullNumber(numberModel)
            // Same pattern as the DE format, with a dot.
            val df = DecimalFormat("#0.00")
            df.decimalFormatSymbols = DecimalFormatSymbols(Locale.ENGLISH)
            return df.format(number)
        }
    }
}
