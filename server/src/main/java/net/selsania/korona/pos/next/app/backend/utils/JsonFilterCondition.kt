/*
 * Holds the AND or OR that links an entry in a JsonFilter group to its predecessor.
 */
package net.selsania.korona.pos.next.app.backend.utils

enum class JsonFilterCondition {
    AND, OR
}
