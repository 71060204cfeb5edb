package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.print.next.models.endofday.AccountSummary
import net.selsania.korona.pos.next.print.next.models.endofday.AccountTotal
import net.selsania.korona.pos.next.print.next.models.endofday.CashierSummary
import net.selsania.korona.pos.next.print.next.models.endofday.CashierTotal
import net.selsania.korona.pos.next.print.next.models.endofday.CommodityGroupSummary
import net.selsania.korona.pos.next.print.next.models.endofday.CommodityGroupTotal
import net.selsania.korona.pos.next.print.next.models.endofday.CustomerGroupSummary
import net.selsania.korona.pos.next.print.next.models.endofday.CustomerGroupTotal
import net.selsania.korona.pos.next.print.next.models.endofday.EndOfDaySummary
import net.selsania.korona.pos.next.print.next.models.endofday.PaymentMethodSummary
import net.selsania.korona.pos.next.print.next.models.endofday.PaymentMethodTotal
import net.selsania.korona.pos.next.print.next.models.endofday.TaxSummary
import net.selsania.korona.pos.next.print.next.models.endofday.TaxTotal
import net.selsania.korona.pos.next.print.next.models.general.PrintObject
import net.selsania.korona.pos.next.print.next.utils.format.formatDateTimeForPrinter

/**
 * The serial name is fixed as "EndOfDayStatement", so renaming or moving this class does not
 * change its serialized name. Only finishTime and summaries have defaults, so only they may be
 * absent when decoding; every other field must be present. finishTime and id need the custom
 * serializers because OffsetDateTime and UUID have no built-in kotlinx serializer.
 */
@Serializable
@SerialName("EndOfDayStatement")
class EndOfDayStatement(
    val active: Boolean,

    @Serializable(with = OffsetDateTimeSerializer::class)
    val finishTime: OffsetDateTime? = null,

    @Serializable(with = UUIDSerializer::class)
    val id: UUID,

    val receiptCount: Long,
    val revision: Long,
    val successfullyChecked: Boolean,
    val summaries: EndOfDayStatementSummary? = null,
    val zCount: Long,
) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>, PrinterDevice.Printable {

    /**
     * Delegates to the companion converter, passing this statement.
     */
    override fun toApiv3(): cloud.apiv3.model.EndOfDayStatement = Companion.toApiv3(this)

    override fun toPrintObject(
        customProperties: Map<String, Any?>,
        posNext: PosNext
    ): PrintObject {
        // period start and duration are left at their defaults
        return net.selsania.korona.pos.next.print.next.models.general.EndOfDayStatement(
            posName = customProperties["pos.name"] as? String ?: "",
            posNumber = customProperties["pos.number"] as? String ?: "",
            cashierName = customProperties["cashier.name"] as? String ?: "<all>",
            cashierNumber = customProperties["cashier.number"] as? String ?: "<all>",
            periodEnd = finishTime?.formatDateTimeForPrinter(posNext.locale) ?: "",
            receiptCount = summaries?.cashiers?.sumOf { it.receipts?.count?.toInt() ?: 0 } ?: 0,
            xZ = zCount.toInt(),
            xZCount = zCount.toInt(),
            summary = EndOfDaySummary(
                accounts = summaries?.accounts?.map { x ->
                    AccountSummary(
                        name = x.account?.name ?: "",
                        number = x.account?.number ?: "",
                        amount = x.amount ?: BigDecimal.ZERO,
                        transactionCount = x.transactions?.toLong() ?: 0L
                    )
                } ?: emptyList(),
                accountsTotal = AccountTotal(
                    amount = summaries?.accounts?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    transactionCount = summaries?.accounts?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.transactions ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L
                ),
                cashiers = summaries?.cashiers?.map { x ->
                    CashierSummary(
                        name = x.cashier?.name ?: "",
                        number = x.cashier?.number ?: "",
                        receiptAmount = x.receipts?.amount ?: BigDecimal.ZERO,
                        receiptCount = x.receipts?.count?.toLong() ?: 0L,
                        cancellationAmount = x.cancelledItems?.amount ?: BigDecimal.ZERO,
                        cancellationCount = x.cancelledItems?.count?.toLong() ?: 0L,
                        voidAmount = x.voidedReceipts?.amount ?: BigDecimal.ZERO,
                        voidCount = x.voidedReceipts?.count?.toLong() ?: 0L,
                        returnAmount = x.returns?.amount ?: BigDecimal.ZERO,
                        returnCount = x.returns?.count?.toLong() ?: 0L
                    )
                } ?: emptyList(),
                cashiersTotal = CashierTotal(
                    receiptAmount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.receipts?.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    receiptCount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.receipts?.count ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    cancellationAmount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.cancelledItems?.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    cancellationCount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.cancelledItems?.count ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    voidAmount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.voidedReceipts?.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    voidCount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.voidedReceipts?.count ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    returnAmount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.returns?.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    returnCount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.returns?.count ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    cancellationOfReceiptAmount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.cancelledReceipts?.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    cancellationOfReceiptCount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.cancelledReceipts?.count ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    suspendedAmount = 0
                ),
                commodityGroups = summaries?.commodityGroups?.map { x ->
                    CommodityGroupSummary(
                        name = x.commodityGroup?.name ?: "",
                        number = x.commodityGroup?.number ?: "",
                        discountAmount = x.discountAmount ?: BigDecimal.ZERO,
                        itemCount = x.items?.toLong() ?: 0L,
                        revenueAmount = x.revenue ?: BigDecimal.ZERO
                    )
                } ?: emptyList(),
                commodityGroupsTotal = CommodityGroupTotal(
                    discountAmount = summaries?.commodityGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.discountAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    itemCount = summaries?.commodityGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.items ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    revenueAmount = summaries?.commodityGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.revenue ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                ),
                customerGroups = summaries?.customerGroups?.map { x ->
                    CustomerGroupSummary(
                        name = x.customerGroup?.name ?: "",
                        number = x.customerGroup?.number ?: "",
                        discountAmount = x.discountAmount ?: BigDecimal.ZERO,
                        itemCount = x.items?.toLong() ?: 0L,
                        revenueAmount = x.revenue ?: BigDecimal.ZERO
                    )
                } ?: emptyList(),
                customerGroupsTotal = CustomerGroupTotal(
                    discountAmount = summaries?.customerGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.discountAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    itemCount = summaries?.customerGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.items ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    revenueAmount = summaries?.customerGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.revenue ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                ),
                paymentMethods = summaries?.payments?.map { x ->
                    PaymentMethodSummary(
                        name = x.paymentMethod?.name ?: "",
                        number = x.paymentMethod?.number ?: "",
                        actualAmount = x.actualAmount ?: BigDecimal.ZERO,
                        expectedAmount = x.expectedAmount ?: BigDecimal.ZERO,
                        differenceAmount = x.expectedAmount?.subtract(x.actualAmount ?: BigDecimal.ZERO) ?: BigDecimal.ZERO
                    )
                } ?: emptyList(),
                paymentMethodsTotal = PaymentMethodTotal(
                    actualAmount = summaries?.payments?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.actualAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    expectedAmount = summaries?.payments?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.expectedAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    differenceAmount = summaries?.payments?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.expectedAmount ?: BigDecimal.ZERO).subtract(x.actualAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO
                ),
                taxes = summaries?.taxes?.map { x ->
                    TaxSummary(
                        name = x.salesTax?.name ?: "",
                        number = x.salesTax?.number ?: "",
                        amount = x.taxAmount ?: BigDecimal.ZERO
                    )
                } ?: emptyList(),
                taxesTotal = TaxTotal(
                    amount = summaries?.taxes?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.taxAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO
                ),
            ),
        )
    }

}
