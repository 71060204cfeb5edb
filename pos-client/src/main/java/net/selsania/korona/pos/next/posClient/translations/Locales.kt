/*
 * Defines German and English language codes as compile-time string constants.
 */
package net.selsania.korona.pos.next.posClient.translations

object Locales {
    const val DE = "de"
    const val EN = "en"
}
