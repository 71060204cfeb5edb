/*
 * Pairs a POS with its client id and the TSE type chosen for it.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import net.selsania.korona.pos.fiskus.de.dsfinvk.ClientId
import net.selsania.korona.pos.next.core.data.models.pos.Pos

data class PosData(
    val pos: Pos,
    val posId: ClientId,
    val tseType: TseType,
)
