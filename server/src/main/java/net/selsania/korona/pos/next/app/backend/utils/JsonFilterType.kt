/*
 * Value kinds a JSON filter can compare, including integers and date-times.
 */
package net.selsania.korona.pos.next.app.backend.utils

enum class JsonFilterType {
    NUMBER,
    INTEGER,
    STRING,
    BOOLEAN,
    DATE_TIME
}
