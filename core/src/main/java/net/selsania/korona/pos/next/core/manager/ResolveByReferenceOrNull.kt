package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.transactions.transaction

/**
 * Resolves a reference by [Reference.Id] or by [Reference.Number] within a transaction on the master data
 * database.
 *
 * @param posNext A [PosNext] instance.
 * @param dao The appropriate DAO for the reference.
 * @param reference The reference - either id or number.
 */
internal class ResolveByReferenceOrNull(
    private val posNext: PosNext,
    private val dao: DocumentDao<*>,
    private val reference: Reference,
): () -> WithRevision? {

    /**
     * Opens its own transaction on the master data database, so the caller needs none. The result
     * is the inner lookup's result, null when nothing matches.
     */
    override operator fun invoke(): WithRevision? =
        transaction( db = posNext.masterDataDatabase ) {
            // this is the transaction opened just above.
            ResolveReferenceInTransaction(dao = dao, reference = reference).invoke(transaction = this)
        }
}
