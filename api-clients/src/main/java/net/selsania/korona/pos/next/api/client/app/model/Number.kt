/*
 * Wraps a reference given as a number string, serialized under the name "Number" as a
 * ReferenceSchemaInterface kind.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Number")
data class Number  (
    @SerialName("number")
    val number: String
) : ReferenceSchemaInterface {}
