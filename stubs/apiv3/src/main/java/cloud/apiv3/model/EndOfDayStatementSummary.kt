// Stand-in for EndOfDayStatementSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class EndOfDayStatementSummary(
    val accounts: Set<AccountSummary>? = null,
    val cashiers: Set<CashierSummary>? = null,
    val commodityGroups: Set<CommodityGroupSummary>? = null,
    val customerGroups: Set<CustomerGroupSummary>? = null,
    val payments: Set<PaymentSummary>? = null,
    val taxes: Set<TaxSummary>? = null,
    val vouchers: Set<VoucherSummary>? = null,
)
