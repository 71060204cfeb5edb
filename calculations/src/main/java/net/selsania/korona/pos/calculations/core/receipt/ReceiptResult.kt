/*
 * Splits a result's info texts by kind, keeping their order within each kind.
 */
package net.selsania.korona.pos.calculations.core.receipt

val ReceiptResult.definedInfoTexts
    get() = infoTexts().filterIsInstance<InfoText.Defined>()

val ReceiptResult.manualInfoTexts
    get() = infoTexts().filterIsInstance<InfoText.Manual>()
