/*
 * Runs one model reference search against the master data database. Each call builds a new
 * ModelReferenceQuery3 from the stored criteria and runs it inside its own Exposed transaction.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import org.jetbrains.exposed.sql.transactions.transaction

internal class ModelReferenceLookup3(
    private val posNext: PosNext,
    private val dao: DocumentDao<*>,
    private val id: UUID?,
    private val number: String?,
    private val name: String?
) : () -> ModelReference? {

    override fun invoke(): ModelReference? {
        val query = ModelReferenceQuery3(
            dao = dao,
            id = id,
            number = number,
            name = name
        )

        // The query is the transaction body, so it sees the open transaction. Its null result,
        // when no row matches, is returned as is.
        return transaction(posNext.masterDataDatabase, query)
    }
}
