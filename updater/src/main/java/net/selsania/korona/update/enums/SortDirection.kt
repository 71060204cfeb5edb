/*
 * Two sort orders; DESCENDING is declared first, so its ordinal is 0.
 */
package net.selsania.korona.update.enums

enum class SortDirection {
    DESCENDING,
    ASCENDING
}
