// Stand-in for CashierSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class CashierSummary(
    val cancelledItems: Unk? = null,
    val cancelledReceipts: Unk? = null,
    val cashier: ModelReference? = null,
    val receipts: Unk? = null,
    val returns: Unk? = null,
    val voidedReceipts: Unk? = null,
    val voidAmount: Unk? = null,
    val cancellationAmount: Unk? = null,
    val cancellationCount: Unk? = null,
    override val name: String? = null,
    override val number: String? = null,
    val voidCount: Unk? = null,
) : WithName, WithNumber
