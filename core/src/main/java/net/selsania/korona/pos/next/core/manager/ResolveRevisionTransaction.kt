/*
 * Resolves a reference to an economic zone as the body of an Exposed transaction. An id reference
 * fetches that document directly, and a number reference fetches the active document with that
 * number.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.EconomicZone
import cloud.apiv3.store.dao.DocumentDao

import net.selsania.korona.pos.next.core.data.models.Reference

import org.jetbrains.exposed.sql.Transaction

class ResolveRevisionTransaction(private val dao: DocumentDao<EconomicZone>, private val reference: Reference) : (Transaction) -> EconomicZone? {
    override fun invoke(transaction: Transaction): EconomicZone? {
        // This when has no else branch, so it compiles only while it covers every Reference kind;
        // a new kind needs a branch here.
        return when (val reference = reference) {
            is Reference.Id -> {
                dao.getById(reference.id)
            }
            is Reference.Number -> {
                dao.getActiveByNumber(reference.number)
            }
        }
    }
}
