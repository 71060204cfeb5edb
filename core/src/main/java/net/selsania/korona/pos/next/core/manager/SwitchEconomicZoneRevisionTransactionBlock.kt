/*
 * Looks up an EconomicZone through the given DocumentDao: a Reference.Id is resolved with getById
 * and a Reference.Number with getActiveByNumber. It is shaped as an Exposed transaction block, and
 * the result may be null.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.EconomicZone
import cloud.apiv3.store.dao.DocumentDao

import net.selsania.korona.pos.next.core.data.models.Reference

import org.jetbrains.exposed.sql.Transaction

class SwitchEconomicZoneRevisionTransactionBlock(
    private val dao: DocumentDao<EconomicZone>,
    private val reference: Reference
): (Transaction) -> EconomicZone? {
    override fun invoke(transaction: Transaction): EconomicZone? {
        return when (reference) {
            is Reference.Id -> dao.getById(reference.id)
            is Reference.Number -> dao.getActiveByNumber(reference.number)
        }
    }
}
