/*
 * Loads special price configurations from the master-data database in one suspended transaction:
 * the given DAO's rows matching the filter are read, rows without a document are dropped, and each
 * document is converted to the calculations model.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.calculations.apiv3.receipt.specialprice.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPriceConfiguration
import net.selsania.korona.pos.next.core.PosNext
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.experimental.newSuspendedTransaction

internal suspend fun PosNext.loadSpecialPriceConfigurations(
    dao: DocumentDao<*>,
    filter: SqlExpressionBuilder.() -> Op<Boolean>
): List<SpecialPriceConfiguration> = newSuspendedTransaction(db = masterDataDatabase) {
    dao
        .selectAll()
        .where(filter)
        .mapNotNull { it[dao.document] as WithRevision? }
        .map { (it as cloud.apiv3.model.SpecialPriceConfiguration).toCalculations() }
}
