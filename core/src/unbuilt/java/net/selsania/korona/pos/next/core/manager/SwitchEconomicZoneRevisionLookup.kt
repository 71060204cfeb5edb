/*
 * Runs SwitchEconomicZoneRevisionTransactionBlock inside an Exposed transaction on the master-data
 * database. Callers get a no-argument function that opens a new transaction on each invocation and
 * returns the found EconomicZone or null.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.EconomicZone
import cloud.apiv3.store.dao.DocumentDao

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Reference

import org.jetbrains.exposed.sql.transactions.transaction

class SwitchEconomicZoneRevisionLookup(
    private val posNext: PosNext,
    private val dao: DocumentDao<EconomicZone>,
    private val reference: Reference,
) : () -> EconomicZone? {
    override fun invoke(): EconomicZone? {
        return transaction(posNext.masterDataDatabase, SwitchEconomicZoneRevisionTransactionBlock(dao, reference))
    }
}
