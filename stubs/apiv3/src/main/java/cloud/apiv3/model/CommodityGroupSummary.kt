// Stand-in for CommodityGroupSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class CommodityGroupSummary(
    val commodityGroup: ModelReference? = null,
    val discountAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val items: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val revenue: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    override val name: String? = null,
    override val number: String? = null,
) : WithName, WithNumber
