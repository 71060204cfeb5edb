/*
 * Builds the Exposed condition that matches rows whose DAO id is in the given list, dropping null
 * ids first so they never reach the IN clause.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.store.dao.DocumentDao

import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder

import java.util.UUID

internal class ProductToSaleWhere(
    private val dao: DocumentDao<*>,
    private val ids: List<UUID?>,
) : (SqlExpressionBuilder) -> Op<Boolean> {
    override fun invoke(sql: SqlExpressionBuilder): Op<Boolean> = with(sql) { dao.id inList ids.filterNotNull() }
}
