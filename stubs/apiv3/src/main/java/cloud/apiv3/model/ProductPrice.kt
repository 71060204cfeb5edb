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
    @property:Deprecated("USED ProductPrice.organizationalUnit", level = DeprecationLevel.ERROR) val organizationalUnit: ModelReference? = null,
    @property:Deprecated("USED ProductPrice.priceGroup", level = DeprecationLevel.ERROR) val priceGroup: ModelReference? = null,
    @property:Deprecated("USED ProductPrice.productCode", level = DeprecationLevel.ERROR) val productCode: String? = null,
    @property:Deprecated("USED ProductPrice.validFrom", level = DeprecationLevel.ERROR) val validFrom: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED ProductPrice.value", level = DeprecationLevel.ERROR) val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
) : WithNumber
