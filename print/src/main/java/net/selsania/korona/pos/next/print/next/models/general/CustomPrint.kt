/*
 * PrintObject carrying a body string that decoding requires, since it has no default.
 */
package net.selsania.korona.pos.next.print.next.models.general

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("CustomPrint")
data class CustomPrint(
    val body: String
) : PrintObject
