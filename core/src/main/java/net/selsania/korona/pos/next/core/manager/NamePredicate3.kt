/*
 * Builds an exact-match condition on the dao's name column. ModelReferenceQuery3 adds it with
 * andWhere only when a name is given.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.DocumentDao
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder

internal class NamePredicate3(
    private val dao: DocumentDao<*>,
    private val name: String
) : (SqlExpressionBuilder) -> Op<Boolean> {

    override fun invoke(builder: SqlExpressionBuilder): Op<Boolean> {
        return with(builder) {
            dao.name eq name
        }
    }
}
