/*
 * Holds a POS id with its receipt count and z count.
 */
package net.selsania.korona.pos.next.core.data.store.dao.core

import java.util.UUID

data class TransactionNumberBag(val posId: UUID, val receiptCount: Long, val zCount: Long)
