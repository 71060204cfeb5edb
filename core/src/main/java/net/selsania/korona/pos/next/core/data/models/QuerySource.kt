/*
 * Enum with two values, LOCAL and BACKOFFICE, typed as a query source.
 */
package net.selsania.korona.pos.next.core.data.models

enum class QuerySource { LOCAL, BACKOFFICE }
