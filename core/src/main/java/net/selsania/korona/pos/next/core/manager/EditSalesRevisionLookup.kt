/*
 * Looks up a Promotion by its Reference inside a new Exposed transaction on the master data
 * database. The lookup itself is delegated to EditSalesRevisionLookupInTransaction, and its
 * possibly null result is returned.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.Promotion
import cloud.apiv3.store.dao.DocumentDao

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Reference

import org.jetbrains.exposed.sql.transactions.transaction

class EditSalesRevisionLookup(
    private val posNext: PosNext,
    private val dao: DocumentDao<Promotion>,
    private val reference: Reference,
) : () -> Promotion? {
    override fun invoke(): Promotion? =
        transaction(posNext.masterDataDatabase) {
            EditSalesRevisionLookupInTransaction(dao = dao, reference = reference).invoke(this)
        }
}
