/*
 * Defines a serializable, immutable language record whose UUID id is encoded with the kotlinx.uuid
 * default serializer.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * SerialName fixes the serialized type name as Language, independent of this class's package or
 * Kotlin name.
 */
@Serializable
@SerialName("Language")
data class Language(
    @Serializable(with = Serializer.Default::class)
    val id: UUID,
    val name: String,
    val number: String,
    val isoCode: String,
)
