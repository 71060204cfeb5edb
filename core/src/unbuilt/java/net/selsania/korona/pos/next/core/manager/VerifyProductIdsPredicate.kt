/*
 * Builds the WHERE condition for VerifyProductFromReferenceIds, which requires the dao's id column
 * to be one of ids.
 */
package net.selsania.korona.pos.next.core.manager

import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder

class VerifyProductIdsPredicate(
    private val referenceConverter: ReferenceConverter,
    private val ids: List<Any?>
) : (SqlExpressionBuilder) -> Op<Boolean> {
    override fun invoke(where: SqlExpressionBuilder): Op<Boolean> =
        where.run { referenceConverter.dao.id inList ids.filterNotNull() }
}
