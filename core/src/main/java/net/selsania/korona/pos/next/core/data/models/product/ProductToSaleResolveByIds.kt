/*
 * Resolves a list of possibly null ids into ModelReference values by running
 * ProductToSaleTransaction inside one Exposed transaction on posNext.masterDataDatabase.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.store.dao.DocumentDao

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference

import org.jetbrains.exposed.sql.transactions.transaction

/**
 * Constructing an instance runs no query; the query runs again on each invoke call, so repeated
 * calls hit the database each time.
 */
internal class ProductToSaleResolveByIds(
    private val posNext: PosNext,
    private val dao: DocumentDao<*>,
    private val ids: List<UUID?>,
) : () -> List<ModelReference> {
    /**
     * Runs one transaction on the master-data database and never reads or fills objectsToCache.
     */
    override fun invoke(): List<ModelReference> =
        transaction(
            db = posNext.masterDataDatabase,
            statement = ProductToSaleTransaction(dao = dao, ids = ids),
        )
}
