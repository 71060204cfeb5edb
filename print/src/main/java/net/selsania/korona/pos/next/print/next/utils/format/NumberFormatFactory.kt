package net.selsania.korona.pos.next.print.next.utils.format

import freemarker.core.Environment
import freemarker.core.TemplateFormatUtil
import freemarker.core.TemplateNumberFormat
import freemarker.core.TemplateNumberFormatFactory
import freemarker.template.TemplateNumberModel
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class NumberFormatFactory : TemplateNumberFormatFactory() {
    override fun get(params: String?, locale: Locale?, env: Environment?): TemplateNumberFormat {
        TemplateFormatUtil.checkHasNoParameters(params)
        // Only the language is checked. A null locale or any non-German language falls back to EN.
        return if(locale?.language == "de") DeNumberFormat() else EnNumberFormat()
    }

    class EnNumberFormat : TemplateNumberFormat() {
        override fun getDescription(): String = "EN basic number format"

        override fun isLocaleBound(): Boolean = true

        override fun formatToPlainText(numberModel: TemplateNumberModel?): String? {
            val number = TemplateFormatUtil.getNonNullNumber(numberModel)
            // English symbols are set here, so the separator is always a dot. Up to two
            // decimals are shown, trailing zeros are dropped and there is no leading zero: 0.5
            // gives ".5" and 2.0 gives "2".
            return DecimalFormat("#.##", DecimalFormatSymbols(Locale.ENGLISH)).format(number)
        }
    }

    class DeNumberFormat : TemplateNumberFormat() {
        override fun getDescription(): String = "DE basic number format"

        override fun isLocaleBound(): Boolean = true

        override fun formatToPlainText(numberModel: TemplateNumberModel?): String {
            val number = TemplateFormatUtil.getNonNullNumber(numberModel)
            // Same pattern as the EN format, with a German decimal comma
            val df = DecimalFormat("#.##")
            df.decimalFormatSymbols = DecimalFormatSymbols(Locale.GERMANY)
            return df.format(number)
        }
    }
}
