/*
 * Converts the core end-of-day statement into the API EndOfDayStatement, with one extension per
 * nested type. The top-level converter calls the summary converter, which maps each summary list
 * through its matching per-type converter; cashier summaries go one level deeper for their
 * amount/count data. Nullable fields pass through as null.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinInstant
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.EndOfDayStatement as ApiEndOfDayStatement

/**
 * Arguments are positional, so their order must track the ApiEndOfDayStatement constructor; a null
 * finishTime or summaries stays null.
 */
fun EndOfDayStatement.toApiEndOfDayStatement() = ApiEndOfDayStatement(
    finishTime?.toKotlinInstant(),
    id.toKotlinUUID(),
    receiptCount,
    revision,
    successfullyChecked,
    summaries?.toApiEndOfDayStatementSummary(),
    zCount
)

/**
 * Each list is mapped, then turned into a set, so entries that compare equal after conversion
 * collapse into one; an empty list yields an empty set.
 */
fun EndOfDayStatement.EndOfDayStatementSummary.toApiEndOfDayStatementSummary() = ApiEndOfDayStatement.EndOfDayStatementSummary(
    accounts = accounts.map { it.toApiAccountSummary() }.toSet(),
    cashiers = cashiers.map { it.toApiCashierSummary() }.toSet(),
    commodityGroups = commodityGroups.map { it.toApiCommodityGroupSummary() }.toSet(),
    customerGroups = customerGroups.map { it.toApiCustomerGroupSummary() }.toSet(),
    payments = payments.map { it.toApiPaymentSummary() }.toSet(),
    taxes = taxes.map { it.toApiTaxSummary() }.toSet()
)

/**
 * The transaction count is converted with toKotlinBigDecimal like the amount, so the API carries
 * it as a decimal.
 */
fun EndOfDayStatement.EndOfDayStatementSummary.AccountSummary.toApiAccountSummary() = ApiEndOfDayStatement.EndOfDayStatementSummary.AccountSummary(
    account = account?.toIdentifier(),
    amount = amount?.toKotlinBigDecimal(),
    transactions = transactions?.toKotlinBigDecimal()
)

/**
 * Five receipt categories each go through the amount/count helper, and any missing one stays null.
 */
fun EndOfDayStatement.EndOfDayStatementSummary.CashierSummary.toApiCashierSummary() = ApiEndOfDayStatement.EndOfDayStatementSummary.CashierSummary(
    cancelledItems = cancelledItems?.toApiCashierSummaryAmountCountData(),
    cancelledReceipts = cancelledReceipts?.toApiCashierSummaryAmountCountData(),
    cashier = cashier?.toIdentifier(),
    receipts = receipts?.toApiCashierSummaryAmountCountData(),
    returns = returns?.toApiCashierSummaryAmountCountData(),
    voidedReceipts = voidedReceipts?.toApiCashierSummaryAmountCountData()
)

/**
 * Expected and actual amounts are converted independently, so one may be null while the other is
 * set.
 */
fun EndOfDayStatement.EndOfDayStatementSummary.PaymentSummary.toApiPaymentSummary() = ApiEndOfDayStatement.EndOfDayStatementSummary.PaymentSummary(
    paymentMethod = paymentMethod?.toIdentifier(),
    actualAmount = actualAmount?.toKotlinBigDecimal(),
    expectedAmount = expectedAmount?.toKotlinBigDecimal()
)

fun EndOfDayStatement.EndOfDayStatementSummary.TaxSummary.toApiTaxSummary() = ApiEndOfDayStatement.EndOfDayStatementSummary.TaxSummary(
    netAmount = netAmount?.toKotlinBigDecimal(),
    salesTax = salesTax?.toIdentifier(),
    taxAmount = taxAmount?.toKotlinBigDecimal()
)

/**
 * Item counts are carried as decimals, like revenue and discount amount.
 */
fun EndOfDayStatement.EndOfDayStatementSummary.CommodityGroupSummary.toApiCommodityGroupSummary() = ApiEndOfDayStatement.EndOfDayStatementSummary.CommodityGroupSummary(
    commodityGroup = commodityGroup?.toIdentifier(),
    discountAmount = discountAmount?.toKotlinBigDecimal(),
    items = items?.toKotlinBigDecimal(),
    revenue = revenue?.toKotlinBigDecimal()
)

/**
 * Mirrors the commodity group conversion field for field, keyed by customer group.
 */
fun EndOfDayStatement.EndOfDayStatementSummary.CustomerGroupSummary.toApiCustomerGroupSummary() = ApiEndOfDayStatement.EndOfDayStatementSummary.CustomerGroupSummary(
    customerGroup = customerGroup?.toIdentifier(),
    discountAmount = discountAmount?.toKotlinBigDecimal(),
    items = items?.toKotlinBigDecimal(),
    revenue = revenue?.toKotlinBigDecimal()
)

/**
 * Positional: amount first, then count; a null amount stays null, while count is converted without
 * a safe call.
 */
fun EndOfDayStatement.EndOfDayStatementSummary.CashierSummary.CashierSummaryAmountCountData.toApiCashierSummaryAmountCountData() = ApiEndOfDayStatement.EndOfDayStatementSummary.CashierSummary.CashierSummaryAmountCountData(
    amount?.toKotlinBigDecimal(),
    count.toKotlinBigDecimal()
)
