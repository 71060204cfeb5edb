/*
 * Wraps a raw SQL string as an Exposed Boolean expression, appended unchanged into the query being
 * built.
 */
package net.selsania.korona.pos.next.app.backend.utils

import org.jetbrains.exposed.sql.Expression
import org.jetbrains.exposed.sql.QueryBuilder

class CustomBooleanExpression(private val sql: String) : Expression<Boolean>() {
    override fun toQueryBuilder(queryBuilder: QueryBuilder) {
        queryBuilder {
            append(sql)
        }
    }
}
