/*
 * Resolves a ModelReference from dao's table by matching id, number and name, where a null
 * argument drops that condition. invoke opens an Exposed transaction on posNext's master-data
 * database, chains the non-null conditions and reads one row.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import org.jetbrains.exposed.sql.andWhere
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction

private class ModelReferenceLookup6(
    private val posNext: PosNext,
    private val dao: DocumentDao<*>,
    private val id: UUID?,
    private val number: String?,
    private val name: String?,
) : () -> ModelReference? {
    override fun invoke(): ModelReference? = transaction(posNext.masterDataDatabase) {
        val query = with(dao) {
            val query = selectAll()

            // This must stay before the andWhere calls, because where replaces the whole
            // condition.
            this@ModelReferenceLookup6.id?.let {
                query.where { this@with.id eq it }
            }

            this@ModelReferenceLookup6.number?.let {
                query.andWhere { this@with.number eq it }
            }

            this@ModelReferenceLookup6.name?.let {
                query.andWhere { this@with.name eq it }
            }

            query
        }

        with(dao) {
            // Inside with(dao), id, number and name refer to dao's columns, because that receiver
            // is nearer than the class's own properties; if no row matches, the result is null.
            query.limit(1).firstOrNull()?.let { resultRow ->
                ModelReference(
                    id = resultRow[id],
                    number = resultRow[number],
                    name = resultRow[name],
                )
            }
        }
    }
}
