/*
 * Models an assortment record for kotlinx.serialization, with every property nullable and
 * defaulting to null so absent fields decode to null instead of failing.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The id and lastCleanUp properties name their serializers explicitly: the UUID library's default
 * serializer for id, and an ISO-8601 text form for the instant.
 */
@Serializable
@SerialName("Assortment")
data class AssortmentSchema(
    @SerialName("active") val active: Boolean? = null,
    @SerialName("costCenter") val costCenter: CostCenter? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("id") @Serializable(with = Serializer.Default::class) val id: UUID? = null,
    @SerialName("lastCleanUp") @Serializable(with = InstantIso8601Serializer::class) val lastCleanUp: Instant? = null,
    @SerialName("name") val name: String? = null,
    @SerialName("number") val number: String? = null,
    @SerialName("revision") val revision: Long? = null,
) {
    /**
     * Cost-center reference nested in an assortment, with id, name and number all optional.
     */
    @Serializable
    @SerialName("CostCenter")
    data class CostCenter(
        @SerialName("id") @Serializable(with = Serializer.Default::class) val id: UUID? = null,
        @SerialName("name") val name: String? = null,
        @SerialName("number") val number: String? = null
    )
}
