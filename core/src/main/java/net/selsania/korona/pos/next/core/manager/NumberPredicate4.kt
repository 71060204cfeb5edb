/*
 * Builds an exact-match condition on the dao's number column, compared as a string, in the
 * function shape Exposed accepts for query conditions.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.DocumentDao
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder

internal class NumberPredicate4(
    private val dao: DocumentDao<*>,
    private val number: String
) : (SqlExpressionBuilder) -> Op<Boolean> {

    /**
     * Runs inside the builder so that the Exposed eq operator is in scope.
     */
    override fun invoke(builder: SqlExpressionBuilder): Op<Boolean> {
        return with(builder) {
            dao.number eq number
        }
    }
}
