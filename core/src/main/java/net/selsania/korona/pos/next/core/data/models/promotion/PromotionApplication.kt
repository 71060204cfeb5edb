/*
 * Represents one applied promotion (discount amount, iteration count and a reference to the
 * promotion) and converts it between the API v3 model and the calculations-engine promotion
 * application. Both inbound conversions create a fresh random UUID, and the outbound conversion
 * drops the id, so the id is local to this model and never survives a round trip. Missing API
 * values become zero, and a null promotion stays null.
 */
package net.selsania.korona.pos.next.core.data.models.promotion

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer

import java.math.BigDecimal
import java.util.UUID

import kotlinx.serialization.Serializable

import cloud.apiv3.model.PromotionApplication as ActualApiv3PromotionApplication
import net.selsania.korona.pos.calculations.apiv3.receipt.promotion.reference
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionApplication as KoronaPromotionApplication
import net.selsania.korona.pos.calculations.core.receipt.promotion.value
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.FromCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

@Serializable
data class PromotionApplication(
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
    @Serializable(with = BigDecimalSerializer::class)
    val discountAmount: BigDecimal = BigDecimal.ZERO,
    val iterations: Int = 0,
    val promotion: ModelReference? = null,
) : IdModel, ToApiv3Convertable<ActualApiv3PromotionApplication> {

    /**
     * Delegates to the companion converter so instance and companion conversions share one
     * mapping.
     */
    override fun toApiv3(): ActualApiv3PromotionApplication = PromotionApplication.toApiv3(this)

    companion object : Apiv3Converter<PromotionApplication, ActualApiv3PromotionApplication>,
        FromCalculationsConvertable<PromotionApplication, KoronaPromotionApplication> {

        override fun fromApiv3(
            input: ActualApiv3PromotionApplication,
            posNext: PosNext,
            useFallback: Boolean
        ) = with(input) {
            // The id comes from UUID.randomUUID(), not the input, so converting the same API
            // object twice gives two instances that are not equal under data class equality.
            PromotionApplication(
                id = UUID.randomUUID(),
                discountAmount = discountAmount ?: BigDecimal.ZERO,
                iterations = iterations ?: 0,
                promotion = promotion?.let { ModelReference.fromApiv3(it, posNext) }
            )
        }

        override fun toApiv3(input: PromotionApplication): ActualApiv3PromotionApplication =
            with(input) {
                // No id is passed here; only the discount, iterations and the converted promotion
                // reference go out.
                ActualApiv3PromotionApplication(
                    discountAmount = discountAmount,
                    iterations = iterations,
                    promotion = promotion?.toApiv3()
                )
            }

        override fun fromCalculations(input: KoronaPromotionApplication, posNext: PosNext): PromotionApplication =
            with(input) {
                // Unlike fromApiv3, this path always sets a promotion, built from the API v3
                // reference of the calculations-side promotion.
                PromotionApplication(
                    id = UUID.randomUUID(),
                    discountAmount = value,
                    iterations = iterationCount(),
                    promotion = ModelReference.fromApiv3(promotion().reference, posNext)
                )
            }
    }
}
