// Stand-in for EndOfDayStatementSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class EndOfDayStatementSummary(
    @property:Deprecated("USED EndOfDayStatementSummary.accounts", level = DeprecationLevel.ERROR) val accounts: Set<AccountSummary>? = null,
    @property:Deprecated("USED EndOfDayStatementSummary.cashiers", level = DeprecationLevel.ERROR) val cashiers: Set<CashierSummary>? = null,
    @property:Deprecated("USED EndOfDayStatementSummary.commodityGroups", level = DeprecationLevel.ERROR) val commodityGroups: Set<CommodityGroupSummary>? = null,
    @property:Deprecated("USED EndOfDayStatementSummary.customerGroups", level = DeprecationLevel.ERROR) val customerGroups: Set<CustomerGroupSummary>? = null,
    @property:Deprecated("USED EndOfDayStatementSummary.payments", level = DeprecationLevel.ERROR) val payments: Set<PaymentSummary>? = null,
    @property:Deprecated("USED EndOfDayStatementSummary.taxes", level = DeprecationLevel.ERROR) val taxes: Set<TaxSummary>? = null,
    @property:Deprecated("USED EndOfDayStatementSummary.vouchers", level = DeprecationLevel.ERROR) val vouchers: Set<VoucherSummary>? = null,
)
