/*
 * Stores each defined info text in calculationsInfoTextCache, keyed by its reference's id.
 */
package net.selsania.korona.pos.next.core.manager

import net.selsania.korona.pos.calculations.core.receipt.InfoText

internal suspend fun CalculationsManager.cacheInfoTexts(infoTexts: List<InfoText.Defined>) {
    infoTexts.forEach { calculationsInfoTextCache.put(it.reference().id(), it) }
}
