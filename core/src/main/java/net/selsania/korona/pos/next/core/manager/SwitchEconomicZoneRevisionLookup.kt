/*
 * Looks up an EconomicZone by its Reference inside a new Exposed transaction on the master data
 * database. The lookup itself is delegated to SwitchEconomicZoneRevisionLookupInTransaction, and
 * its possibly null result is returned.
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
    override fun invoke(): EconomicZone? = transaction(posNext.masterDataDatabase) {
        SwitchEconomicZoneRevisionLookupInTransaction(dao, reference).invoke(this)
    }
}
