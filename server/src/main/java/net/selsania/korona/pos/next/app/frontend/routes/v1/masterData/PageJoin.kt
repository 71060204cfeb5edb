package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

import org.jetbrains.exposed.sql.Join
import org.jetbrains.exposed.sql.Op

/**
 * A data class that represents a join in a page.
 *
 * @param join the join to be used in the page.
 * @param joinOperator the join operator to be used in the page.
 */
internal data class PageJoin(
    val join: Join,
    val joinOperator: Op<Boolean>,
)
