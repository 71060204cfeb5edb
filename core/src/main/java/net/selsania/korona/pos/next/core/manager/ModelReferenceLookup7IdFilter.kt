/*
 * Produces an Exposed condition that compares dao's id column with one fixed UUID, for use
 * wherever a where-style lambda is expected.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder

private class ModelReferenceLookup7IdFilter(private val dao: DocumentDao<*>, private val id: UUID) :
    (SqlExpressionBuilder) -> Op<Boolean> {
    override fun invoke(builder: SqlExpressionBuilder): Op<Boolean> = with(builder) { dao.id eq id }
}
