/*
 * Describes a language record for kotlinx.serialization; every property defaults to null, so a key
 * missing from the input decodes as null instead of failing, and the id uses the UUID library's
 * default serializer.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The serial name Language, not the class name, is what the format records wherever it writes this
 * type's name.
 */
@Serializable
@SerialName(value = "Language")
data class LanguageSchema(

    @SerialName(value = "active")
    val active: Boolean? = null,

    @SerialName(value = "id")
    @Serializable(with = Serializer.Default::class)
    val id: UUID? = null,

    @SerialName(value = "isoCode")
    val isoCode: String? = null,

    @SerialName(value = "name")
    val name: String? = null,

    @SerialName(value = "number")
    val number: String? = null,

    @SerialName(value = "revision")
    val revision: Long? = null
)
