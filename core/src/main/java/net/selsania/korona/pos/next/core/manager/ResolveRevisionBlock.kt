/*
 * Wraps an economic zone lookup as a no-argument function that can be invoked later, returning
 * whatever the lookup yields, which may be null.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.EconomicZone
import cloud.apiv3.store.dao.DocumentDao

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Reference

import org.jetbrains.exposed.sql.transactions.transaction

class ResolveRevisionBlock(private val posNext: PosNext, private val dao: DocumentDao<EconomicZone>, private val reference: Reference) : () -> EconomicZone? {
    override fun invoke(): EconomicZone? {
        // Runs the lookup inside an Exposed transaction bound to the master-data database rather
        // than the core database.
        return transaction(posNext.masterDataDatabase, ResolveRevisionTransaction(dao, reference))
    }
}
