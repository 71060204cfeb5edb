/*
 * Resolves an EconomicZone from a Reference: an Id is read with getById, a Number with
 * getActiveByNumber. It receives the caller's Transaction, so it runs inside one already open. The
 * when has no else branch, so a new Reference kind needs a case here.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.EconomicZone
import cloud.apiv3.store.dao.DocumentDao

import net.selsania.korona.pos.next.core.data.models.Reference

import org.jetbrains.exposed.sql.Transaction

class SwitchEconomicZoneRevisionLookupInTransaction(
    private val dao: DocumentDao<EconomicZone>,
    private val reference: Reference,
) : (Transaction) -> EconomicZone? {
    override fun invoke(transaction: Transaction): EconomicZone? = when (val reference = reference) {
        is Reference.Id -> dao.getById(reference.id)
        is Reference.Number -> dao.getActiveByNumber(reference.number)
    }
}
