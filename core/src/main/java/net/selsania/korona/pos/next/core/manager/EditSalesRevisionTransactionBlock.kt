/*
 * Looks up a Promotion through the given DocumentDao: a Reference.Id goes to getById and a
 * Reference.Number to getActiveByNumber. It is meant to run as an Exposed transaction block, and
 * it may return null.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.Promotion
import cloud.apiv3.store.dao.DocumentDao

import net.selsania.korona.pos.next.core.data.models.Reference

import org.jetbrains.exposed.sql.Transaction

class EditSalesRevisionTransactionBlock(
    private val dao: DocumentDao<Promotion>,
    private val reference: Reference
): (Transaction) -> Promotion? {
    override fun invoke(transaction: Transaction): Promotion? {
        return when (reference) {
            is Reference.Id -> dao.getById(reference.id)
            is Reference.Number -> dao.getActiveByNumber(reference.number)
        }
    }
}
