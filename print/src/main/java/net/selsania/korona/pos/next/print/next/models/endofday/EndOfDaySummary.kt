/*
 * Bundles end-of-day report data as six pairs, each a per-entry list plus its total, for accounts,
 * cashiers, commodity groups, customer groups, payment methods and taxes.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

/**
 * Every property has a default, so EndOfDaySummary() with no arguments builds an empty report;
 * nothing here checks that a total matches the sum of its list.
 */
data class EndOfDaySummary(
	val accountSummaries: List<AccountSummary> = emptyList(),
	val accountTotal: AccountTotal = AccountTotal(),
	val cashierSummaries: List<CashierSummary> = emptyList(),
	val cashierTotal: CashierTotal = CashierTotal(),
	val commodityGroupSummaries: List<CommodityGroupSummary> = emptyList(),
	val commodityGroupTotal: CommodityGroupTotal = CommodityGroupTotal(),
	val customerGroupSummaries: List<CustomerGroupSummary> = emptyList(),
	val customerGroupTotal: CustomerGroupTotal = CustomerGroupTotal(),
	val paymentMethodSummaries: List<PaymentMethodSummary> = emptyList(),
	val paymentMethodTotal: PaymentMethodTotal = PaymentMethodTotal(),
	val taxSummaries: List<TaxSummary> = emptyList(),
	val taxTotal: TaxTotal = TaxTotal()
)
