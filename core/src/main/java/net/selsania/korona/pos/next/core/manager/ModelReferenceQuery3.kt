/*
 * Finds one row of the dao's table by optional id, number and name and maps its id, number and
 * name columns to a ModelReference. It needs an open transaction, which ModelReferenceLookup3
 * supplies.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.data.models.ModelReference
import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.andWhere
import org.jetbrains.exposed.sql.selectAll

// Returns the first row matching every criterion that is not null.
internal class ModelReferenceQuery3(
    private val dao: DocumentDao<*>,
    private val id: UUID?,
    private val number: String?,
    private val name: String?
) : (Transaction) -> ModelReference? {

    override fun invoke(transaction: Transaction): ModelReference? {
        // If all three criteria are null, no filter is added, so the result is the table's first
        // row, or null when the table is empty.
        return dao.selectAll().apply {
            // where comes first, while the query still has no condition. Each later andWhere joins
            // on with AND, or becomes the only condition when id is null; for example, number "A1"
            // alone gives number = 'A1'.
            id?.let {
                where(IdPredicate3(dao, it))
            }
            number?.let {
                andWhere(NumberPredicate3(dao, it))
            }
            name?.let {
                andWhere(NamePredicate3(dao, it))
            }
        }.limit(1).firstOrNull()?.let {
            ModelReference(
                it[dao.id], it[dao.number], it[dao.name]
            )
        }
    }
}
