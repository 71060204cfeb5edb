/*
 * Holds an identifier record of a UUID, a name and a number; all three fields are required, with
 * no defaults.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * The serializer reports this type under the serial name "Identifier", not the Kotlin class name.
 */
@Serializable
@SerialName("Identifier")
data class IdentifierSchema(

    @SerialName("id")
    val id: UUID,

    @SerialName("name")
    val name: String,

    @SerialName("number")
    val number: String,

);
