// Stand-in for AccountTransaction of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class AccountTransaction(
    @property:Deprecated("USED AccountTransaction.account", level = DeprecationLevel.ERROR) val account: ModelReference? = null,
    @property:Deprecated("USED AccountTransaction.amount", level = DeprecationLevel.ERROR) val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED AccountTransaction.bookingTime", level = DeprecationLevel.ERROR) val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED AccountTransaction.externalReferences", level = DeprecationLevel.ERROR) val externalReferences: Map<String, String>? = null,
    @property:Deprecated("USED AccountTransaction.infoTexts", level = DeprecationLevel.ERROR) val infoTexts: List<String>? = null,
    @property:Deprecated("USED AccountTransaction.serialNumbers", level = DeprecationLevel.ERROR) val serialNumbers: Set<String>? = null,
    @property:Deprecated("USED AccountTransaction.description", level = DeprecationLevel.ERROR) val description: String? = null,
    override val name: String? = null,
) : WithName
