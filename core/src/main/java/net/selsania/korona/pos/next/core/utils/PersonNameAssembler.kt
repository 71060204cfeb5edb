/*
 * Joins first and last name with a space, treating null as empty; trim means (null, "Doe") yields
 * "Doe".
 */
package net.selsania.korona.pos.next.core.utils

fun assemblePersonName(firstname: String?, lastnameOrSurname: String?): String {
    return "${firstname ?: ""} ${lastnameOrSurname ?: ""}".trim()
}
