// Stand-in for ProductPrice of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class ProductPrice(
    override val number: String? = null,
    val organizationalUnit: ModelReference? = null,
    val priceGroup: ModelReference? = null,
    val productCode: String? = null,
    val validFrom: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
) : WithNumber
