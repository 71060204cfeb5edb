package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The wire name is fixed by SerialName, so renaming this Kotlin class does not change the
 * serialized type name.
 */
@Serializable
@SerialName(value = "ServicePagePosTransaction")
class ServicePagePosTransactionSchema
{
    // Only economicZone, id and number lack defaults, so a payload missing any of them fails to
    // decode. Absent optional keys become null.
    @Serializable
    @SerialName(value = "Results")
    data class Results(
        val customer: Customer? = null,
        val customerGroup: IdentifierSchema? = null,
        val economicZone: IdentifierSchema,
        @Serializable(Serializer.Default::class)
        val id: UUID,
        val number: String,
    )
    {
        // Customer linked to a transaction; only id is required.
        @Serializable
        @SerialName(value = "Customer")
        data class Customer(
            val address: Address? = null,
            @Serializable(LocalDateIso8601Serializer::class)
            val birthday: LocalDate? = null,
            val company: String? = null,
            @Serializable(LocalDateIso8601Serializer::class)
            val createTime: LocalDate? = null,
            val customerGroup: IdentifierSchema? = null,
            val economicZone: IdentifierSchema? = null,
            val email: String? = null,
            val externalId: String? = null,
            val firstname: String? = null,
            val gender: GenderEnum? = null,
            @Serializable(Serializer.Default::class)
            val id: UUID,
            @Serializable(LocalDateIso8601Serializer::class)
            val lastReceiptTime: LocalDate? = null,
            val lastname: String? = null,
            val number: String? = null,
            val phone: String? = null,
        )
        {
            /**
             * Only these two values decode, so any other gender string fails to decode by default.
             */
            enum class GenderEnum
            {
                // SerialName pins the wire value, so renaming a constant keeps the JSON unchanged.
                @SerialName(value = "FEMALE")
                FEMALE,
                @SerialName(value = "MALE")
                MALE,
            }
        }
    }
}
