package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema {
    @Serializable
    @SerialName("Results")
    class Results {
        @Serializable
        @SerialName("Customer")
        class Customer(
            val address: Address? = null,
            @Serializable(with = LocalDateIso8601Serializer::class)
            val birthday: LocalDate? = null,
            val company: String? = null,
            @Serializable(with = LocalDateIso8601Serializer::class)
            val createTime: LocalDate? = null,
            val customerGroup: IdentifierSchema? = null,
            val economicZone: IdentifierSchema? = null,
            val email: String? = null,
            val externalId: String? = null,
            val firstname: String? = null,
            val gender: GenderEnum? = null,
            // The only element that must be present when decoding.
            @Serializable(with = Serializer.Default::class)
            val id: UUID,
            @Serializable(with = LocalDateIso8601Serializer::class)
            val lastReceiptTime: LocalDate? = null,
            val lastname: String? = null,
            val number: String? = null,
            val phone: String? = null,
        ) {

            /**
             * Only these two values decode; any other gender string makes decoding of the whole
             * customer fail instead of yielding null.
             */
            enum class GenderEnum {
                @SerialName("FEMALE")
                FEMALE,

                @SerialName("MALE")
                MALE,
            }
        }
    }
}
