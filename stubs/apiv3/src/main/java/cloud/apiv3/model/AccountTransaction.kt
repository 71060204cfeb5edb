// Stand-in for AccountTransaction of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class AccountTransaction(
    val account: ModelReference? = null,
    val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val externalReferences: Map<String, String>? = null,
    val infoTexts: List<String>? = null,
    val serialNumbers: Set<String>? = null,
    val description: String? = null,
    override val name: String? = null,
) : WithName
