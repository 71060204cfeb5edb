// Stand-in for AccountSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class AccountSummary(
    @property:Deprecated("USED AccountSummary.account", level = DeprecationLevel.ERROR) val account: ModelReference? = null,
    @property:Deprecated("USED AccountSummary.amount", level = DeprecationLevel.ERROR) val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED AccountSummary.transactions", level = DeprecationLevel.ERROR) val transactions: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    override val name: String? = null,
    override val number: String? = null,
) : WithName, WithNumber
