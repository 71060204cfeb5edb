/*
 * Builds the condition "the dao's id column equals the given UUID" as a function object that
 * ModelReferenceQuery3 passes to where.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder

internal class IdPredicate3(
    private val dao: DocumentDao<*>,
    private val id: UUID
) : (SqlExpressionBuilder) -> Op<Boolean> {

    /**
     * Runs inside the builder so that the Exposed eq operator is in scope.
     */
    override fun invoke(builder: SqlExpressionBuilder): Op<Boolean> {
        return with(builder) {
            dao.id eq id
        }
    }
}
