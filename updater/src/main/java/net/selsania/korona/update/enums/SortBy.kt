/*
 * Three sort keys: name, last-modified time and size.
 */
package net.selsania.korona.update.enums

enum class SortBy {
    NAME,
    LAST_MODIFIED,
    SIZE
}
