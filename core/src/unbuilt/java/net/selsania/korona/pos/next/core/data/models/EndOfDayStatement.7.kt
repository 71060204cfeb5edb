/*
 * Converts the per-commodity-group figures of an end-of-day statement between the local
 * serializable model and the cloud API v3 model. Its toApiv3 delegates to the companion converter,
 * which copies the three amounts unchanged and converts the group reference. fromApiv3 goes the
 * other way and resolves the reference against the given PosNext.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice

/**
 * The fixed SerialName keeps the serialized type name as EndOfDayStatement even if the class is
 * moved or renamed.
 */
@Serializable
@SerialName("EndOfDayStatement")
public class EndOfDayStatement : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>, PrinterDevice.Printable {
    @Serializable
    public class EndOfDayStatementSummary:
            ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {
        @Serializable
        public data class CommodityGroupSummary(
            val commodityGroup: ModelReference? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val discountAmount: BigDecimal? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val items: BigDecimal? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val revenue: BigDecimal? = null,
        ) : ToApiv3Convertable<cloud.apiv3.model.CommodityGroupSummary> {
            /**
             * Delegating to the companion keeps a single conversion path for both the instance and
             * the static form.
             */
            override fun toApiv3(): cloud.apiv3.model.CommodityGroupSummary = Companion.toApiv3(this)

            companion object : Apiv3Converter<CommodityGroupSummary, cloud.apiv3.model.CommodityGroupSummary> {
                override fun toApiv3(input: CommodityGroupSummary): cloud.apiv3.model.CommodityGroupSummary =
                    input.run {
                        // Arguments are positional, so their order must match the API constructor:
                        // group reference, discount, items, revenue.
                        cloud.apiv3.model.CommodityGroupSummary(
                            commodityGroup?.toApiv3(),
                            discountAmount,
                            items,
                            revenue,
                        )
                    }

                // useFallback is accepted to satisfy the converter interface but is not read here.
                override fun fromApiv3(
                    input: cloud.apiv3.model.CommodityGroupSummary,
                    posNext: PosNext,
                    useFallback: Boolean
                ): CommodityGroupSummary =
                    input.run {
                        // Only the group reference needs posNext to resolve; the amounts,
                        // including nulls, pass through unchanged in the same positional order.
                        CommodityGroupSummary(
                            ModelReference.fromApiv3OrNull(commodityGroup, posNext),
                            discountAmount,
                            items,
                            revenue,
                        )
                    }
            }
        }
    }
}
