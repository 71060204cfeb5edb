/*
 * One coupled_pos table row, as read and written by CoupledPosDao.
 */
package net.selsania.korona.pos.next.core.data.store.dao.core

import java.util.UUID

data class CoupledPos(
    val posId: UUID,
    val coupledId: UUID,
    val token: String,
    val receiptNumberPrefix: String,
    val configuration: String?,
)
