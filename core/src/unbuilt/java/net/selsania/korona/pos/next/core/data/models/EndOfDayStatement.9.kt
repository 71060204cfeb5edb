/*
 * Defines a serializable end-of-day statement that can be converted to the apiv3 model and printed
 * on a PrinterDevice. Its nested summary holds per-customer-group totals. CustomerGroupSummary
 * maps field by field to and from cloud.apiv3.model.CustomerGroupSummary through its companion
 * converter.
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

@Serializable
@SerialName("EndOfDayStatement")
class EndOfDayStatement: ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>, PrinterDevice.Printable {
    @Serializable
    class EndOfDayStatementSummary: ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {

        @Serializable
        data class CustomerGroupSummary(
            val customerGroup: ModelReference? = null,
            @Serializable(with = BigDecimalSerializer::class) val discountAmount: BigDecimal? = null,
            @Serializable(with = BigDecimalSerializer::class) val items: BigDecimal? = null,
            @Serializable(with = BigDecimalSerializer::class) val revenue: BigDecimal? = null
        ): ToApiv3Convertable<cloud.apiv3.model.CustomerGroupSummary> {
            override fun toApiv3(): cloud.apiv3.model.CustomerGroupSummary {
                // Delegates to the companion so the mapping is written in one place.
                return Companion.toApiv3(this)
            }

            companion object :
                Apiv3Converter<CustomerGroupSummary, cloud.apiv3.model.CustomerGroupSummary> {
                override fun toApiv3(input: CustomerGroupSummary): cloud.apiv3.model.CustomerGroupSummary {
                    // The customer group is converted only when present. The three amounts pass
                    // through unchanged.
                    return cloud.apiv3.model.CustomerGroupSummary(
                        customerGroup = input.customerGroup?.toApiv3(),
                        discountAmount = input.discountAmount,
                        items = input.items,
                        revenue = input.revenue
                    )
                }

                override fun fromApiv3(
                    input: cloud.apiv3.model.CustomerGroupSummary,
                    posNext: PosNext,
                    useFallback: Boolean
                ): CustomerGroupSummary {
                    // posNext is used only to rebuild the customer group reference through
                    // ModelReference.fromApiv3OrNull.
                    return CustomerGroupSummary(
                        customerGroup = ModelReference.fromApiv3OrNull(
                            input.customerGroup,
                            posNext
                        ),
                        discountAmount = input.discountAmount,
                        items = input.items,
                        revenue = input.revenue
                    )
                }
            }
        }
    }
}
