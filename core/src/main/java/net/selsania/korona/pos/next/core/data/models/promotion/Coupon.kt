/*
 * Maps one coupon between the cloud API model, this serializable app model and the calculations
 * coupon used for receipt pricing. Cloud data enters through fromApiv3, which insists on a
 * creation time and an id, and leaves through toApiv3. toCalculations chooses the coupon kind by
 * whether a promotion reference is present. The Korona kind needs that promotion already held in
 * the calculations promotion cache. The companion also hands CouponDao and fromApiv3 to
 * ReferenceConverter and supplies an inactive placeholder for references that cannot be resolved.
 */
package net.selsania.korona.pos.next.core.data.models.promotion

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.CouponDao
import java.time.OffsetDateTime
import java.util.UUID
import kotlin.jvm.optionals.getOrNull
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.promotion.reference
import net.selsania.korona.pos.calculations.core.number.DiscountCouponNumber
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.createExternalCoupon
import net.selsania.korona.pos.calculations.core.receipt.promotion.createKoronaCoupon
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.FromCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import net.selsania.korona.pos.calculations.core.receipt.promotion.Coupon as CalculationsCoupon

/**
 * Mapper for [cloud.apiv3.model.Coupon]
 */
@Serializable
data class Coupon(
    val active: Boolean,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val creationTime: OffsetDateTime,
    val externalCouponNumber: String?,
    val promotion: ModelReference?,
    val redemptionCount: Int,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID = UUIDNIL,
    override val number: String = "",
) : IdNumberModel, ToApiv3Convertable<cloud.apiv3.model.Coupon>,
    ToCalculationsConvertable<CalculationsCoupon> {

    /**
     * Delegates to the companion so the field mapping for both directions is kept in one place.
     */
    override fun toApiv3() =
        Coupon.toApiv3(this)

    /**
     * A null promotion produces an external coupon whose number falls back to an empty string.
     * Otherwise a Korona coupon is built from the cached calculations promotion.
     */
    override suspend fun toCalculations(posNext: PosNext): CalculationsCoupon =
        if (promotion == null) {
            createExternalCoupon(
                externalCouponNumber
                    ?: ""
            )
        } else {
            // CalculationsManager is looked up through Koin with posNext.qualifier, so the
            // promotion cache used belongs to this PosNext instance.
            val calculationCache = KoinJavaComponent.inject<CalculationsManager>(
                CalculationsManager::class.java,
                posNext.qualifier,
            ).value.calculationsPromotionCache
            // The promotion is only read from the cache, keyed by the reference id, and is never
            // loaded here. A miss throws NextException with GENERAL_ERROR, so the cache must be
            // filled before conversion.
            val calculationPromotion =
                calculationCache.getIfPresent(promotion.id) ?: throw NextException(
                    "No value was present for type ${Promotion::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
            // A blank number gives serial 0. A number that DiscountCouponNumber cannot parse also
            // gives 0, because getOrNull turns the failed parse into null, so invalid numbers
            // never throw.
            val serialNumber =
                number.takeIf { it.isNotBlank() }
                    ?.let { DiscountCouponNumber.parse(it).getOrNull()?.couponSerialNumber() }
                    ?: 0L

            // Only the promotion, serial, creation time and redemption count are passed on; active
            // and the external number play no part in the calculations coupon.
            createKoronaCoupon(
                calculationPromotion,
                serialNumber,
                creationTime,
                redemptionCount,
            )
        }

    /**
     * The lambda forwards input, posNext and useFallback unchanged to fromApiv3.
     */
    companion object : ReferenceConverter<Coupon, cloud.apiv3.model.Coupon>(
        CouponDao,
        { input, posNext, useFallback ->
            Coupon.fromApiv3(
                input = input,
                posNext = posNext,
                useFallback = useFallback,
            )
        },
    ), Apiv3Converter<Coupon, cloud.apiv3.model.Coupon>, FromCalculationsConvertable<Coupon, CalculationsCoupon> {

        // Both a null and a false active value map to false. A missing redemption count becomes 0
        // and a missing number becomes an empty string, but a missing creation time or id throws.
        override fun fromApiv3(
            input: cloud.apiv3.model.Coupon,
            posNext: PosNext,
            useFallback: Boolean,
        ): Coupon = Coupon(
            active = input.active == true,
            creationTime = input.creationTime ?: throw NextException(
                "No value was present for type ${OffsetDateTime::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
            externalCouponNumber = input.external,
            promotion = input.promotion?.let { ModelReference.fromApiv3(it, posNext = posNext) },
            redemptionCount = input.redemptionCount ?: 0,
            id = input.id ?: throw NextException(
                "No value was present for type ${UUID::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
            number = input.number ?: "",
        )

        // Fields are copied one to one; a null promotion stays null instead of becoming an empty
        // reference.
        override fun toApiv3(input: Coupon): cloud.apiv3.model.Coupon = cloud.apiv3.model.Coupon(
            active = input.active,
            creationTime = input.creationTime,
            external = input.externalCouponNumber,
            id = input.id,
            number = input.number,
            promotion = input.promotion?.toApiv3(),
            redemptionCount = input.redemptionCount,
        )

        // Both branches set active to true and keep the default id UUIDNIL and empty number. An
        // external coupon also takes the current time and a redemption count of 0, so its original
        // creation time is not carried back.
        override fun fromCalculations(
            input: CalculationsCoupon,
            posNext: PosNext,
        ): Coupon = when (input) {
            is CalculationsCoupon.KoronaCoupon -> Coupon(
                active = true,
                creationTime = input.creationTime(),
                externalCouponNumber = null,
                promotion = ModelReference.fromApiv3(
                    input.promotion().reference,
                    posNext = posNext,
                ),
                redemptionCount = input.redemptionCount(),
            )

            is CalculationsCoupon.ExternalCoupon -> Coupon(
                active = true,
                creationTime = OffsetDateTime.now(),
                externalCouponNumber = input.number(),
                promotion = null,
                redemptionCount = 0,
            )
        }

        // The placeholder is inactive and has no promotion, so toCalculations would treat it as an
        // external coupon. It uses the reference's id and number when present, otherwise UUIDNIL
        // and "Deleted".
        override fun toFallback(input: cloud.apiv3.model.ModelReference): Coupon = Coupon(
            active = false,
            creationTime = OffsetDateTime.now(),
            externalCouponNumber = null,
            promotion = null,
            redemptionCount = 0,
            id = input.id ?: UUIDNIL,
            number = input.number ?: "Deleted",
        )
    }
}
