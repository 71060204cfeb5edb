package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The serial name, not the Kotlin class name, identifies this type to kotlinx.serialization, so
 * renaming the class keeps that identity.
 */
@SerialName("ServicePagePosTransaction")
@Serializable
data class ServicePagePosTransactionSchema(
    val results: List<Results>,
) {
    @SerialName("Results")
    @Serializable
    data class Results(
        val id: UUID,
    ) {
        /**
         * Each property's SerialName pins its JSON key, so renaming a Kotlin property must keep
         * its annotation.
         */
        @SerialName("ExternalCoupons")
        @Serializable
        data class ExternalCoupons(
            @SerialName("externalCouponNumber")
            val externalCouponNumber: String,
            @SerialName("id")
            @Serializable(with = Serializer.Default::class)
            val id: UUID,
            @SerialName("promotions")
            val promotions: List<IdentifierSchema>,
            @SerialName("redeemed")
            val redeemed: Boolean,
        )
    }
}
