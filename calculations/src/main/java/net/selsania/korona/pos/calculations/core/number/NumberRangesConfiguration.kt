/*
 * Provides two factories for NumberRangesConfiguration: one from action configurations, the other
 * from number ranges plus accepted invoice number prefixes.
 */
package net.selsania.korona.pos.calculations.core.number

fun <T : NumberAction.Configuration> createNumberRangesConfiguration(
    configurations: List<T> = listOf(),
): NumberRangesConfiguration = NumberRangesConfiguration(configurations)

/**
 * With no arguments, this builds a configuration with no ranges and no prefixes.
 */
fun createNumberRangesConfiguration(
    numberRanges: List<NumberRange> = listOf(),
    acceptedInvoiceNumberPrefixes: Set<String> = setOf(),
): NumberRangesConfiguration = NumberRangesConfiguration(numberRanges, acceptedInvoiceNumberPrefixes)
