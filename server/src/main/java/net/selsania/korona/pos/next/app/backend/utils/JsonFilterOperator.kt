/*
 * Comparison operators for filtering JSON values: equality, ordering, null checks and pattern
 * matching.
 */
package net.selsania.korona.pos.next.app.backend.utils

enum class JsonFilterOperator {
    EQUAL,
    NOT_EQUAL,

    LESS,
    LESS_OR_EQUAL,
    GREATER,
    GREATER_OR_EQUAL,

    IS_NULL,
    IS_NOT_NULL,

    LIKE,
    NOT_LIKE,
}
