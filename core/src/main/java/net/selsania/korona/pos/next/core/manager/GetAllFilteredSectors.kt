/*
 * Reads sectors matching a caller-supplied filter from the master-data database in one suspended
 * transaction, skips rows whose document is null, and builds a Sector model and then its
 * calculations form, both from the manager's PosNext rather than the receiver.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.sector.Sector
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.experimental.newSuspendedTransaction
import cloud.apiv3.model.Sector as ApiSector

suspend fun PosNext.getAllFilteredSectors(
    dao: DocumentDao<ApiSector>,
    filter: SqlExpressionBuilder.() -> Op<Boolean>,
    manager: CalculationsManager
) = newSuspendedTransaction(db = masterDataDatabase) {
    dao.selectAll().where { filter.invoke(this) }.mapNotNull { it[dao.document] }.map { model ->
        Sector.fromApiv3(model, manager.posNext).toCalculations(manager.posNext)
    }
}
