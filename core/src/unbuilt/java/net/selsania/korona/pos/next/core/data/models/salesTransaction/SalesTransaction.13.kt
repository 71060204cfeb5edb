package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfo
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationRequirement
import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.promotion.PromotionApplication
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransactionOld
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice

/**
 * Verkaufstransaktion einer Kasse. Die Serialisierung erzeugt das kotlinx.serialization-Plugin;
 * die Reihenfolge der Properties bestimmt die Reihenfolge der Elemente im Deskriptor.
 */
@Serializable
@Suppress("TooManyFunctions")
class SalesTransaction(

    /**
     * Guthaben, das verkauft oder verbraucht wurde
     */
    val accountTransactions: MutableList<AccountTransaction> = mutableListOf(),

    /**
     * Zusätzliche Informationen zur Transaktion
     */
    val additionalInfos: MutableList<AdditionalInfo> = mutableListOf(),

    /**
     * Zeitpunkt der abschließenden Buchung dieser Transaktion.
     */
    val bookingTime: Instant? = null,

    /**
     * Information darüber, ob die Transaktion storniert worden ist.
     */
    val canceled: Boolean = false,

    /**
     * Guthaben, das storniert wurde
     */
    val canceledAccountTransactions: MutableList<AccountTransaction> = mutableListOf(),

    val canceledSaleBundles: MutableList<SaleBundle> = mutableListOf(),

    val canceledVoucherTransactions: MutableList<VoucherTransaction> = mutableListOf(),

    val cashier: Cashier? = null,

    val cashierVerifications: MutableSet<CashierVerificationRequirement?> = mutableSetOf(),

    /**
     * Liste mit allen Coupon-Items der Transaktion.
     */
    val couponItems: MutableList<CouponItem> = mutableListOf(),

    /**
     * Liste mit den generierten Coupon-Items der Transaktion.
     */
    val generatedCouponItems: MutableList<CouponItem> = mutableListOf(),

    /**
     * Zeitpunkt, an dem die Transaktion erstellt wurde
     */
    val creationTime: Instant,

    val currency: Currency,

    /**
     * Kunde der Transaktion
     */
    val customer: Customer? = null,

    /**
     * Kundengruppe zur Transaktion.
     */
    val customerGroup: String,

    val depositAmount: Float = 0F,

    val digitalReceiptInfo: DigitalReceiptInfo? = null,

    val economicZone: EconomicZone? = null,

    val endFiscalTransaction: FinancialTransactionData? = null,

    /**
     * Promotions, die auf diese Transaktion nicht angewendet werden
     */
    val excludedPromotions: MutableList<Promotion> = mutableListOf(),

    /**
     * Eventuelle externe Belegnummern
     */
    val externalReferences: MutableMap<String, String> = mutableMapOf(),

    /**
     * Liste mit allen benötigten Finalisierungen des Warenkorbs
     */
    val finalizationCalls: MutableList<Producer.FinalizationCall> = mutableListOf(),

    /**
     * Zeitpunkt der Finalisierung des Warenkorbs
     */
    val finishTime: Instant? = null,

    /**
     * Kommentare, die während der Transaktion vom Benutzer gesetzt werden können
     */
    val infoTexts: MutableList<InfoText> = mutableListOf(),

    val isCopy: Boolean = false,

    /**
     * Liste mit allen manuell gegebenen Rabatten pro Warenkorb
     */
    val manualDiscounts: MutableList<ManualDiscount> = mutableListOf(),

    val orderNumber: String? = null,

    val organizationalUnit: String,

    /**
     * Payments der Transaktion
     */
    private var payments: MutableList<Payment> = mutableListOf(),

    /**
     * Daten des Terminals, mit dem die Transaktion getätigt wurde
     */
    val pos: Pos,

    /**
     * Preisgruppe, in der die Transaktion stattgefunden hat.
     */
    val priceGroup: PriceGroup,

    /**
     * Angewendete Promotions
     */
    val promotionApplications: MutableList<PromotionApplication> = mutableListOf(),

    val revenue: RevenueDeviation? = null,

    val reversal: Boolean = false,

    val reversedReceiptReference: String? = null,

    /**
     * Liste mit allen Sales der Transaktion
     */
    val sales: MutableList<SaleBundle> = mutableListOf(),

    /**
     * TSE-Signatur
     */
    val signature: TseSignature? = null,

    val startFiscalTransaction: FinancialTransactionData? = null,

    val state: TransactionState = TransactionState.NOT_ACCEPTED,

    val temporaryExternalReferences: MutableMap<String, String> = mutableMapOf(),

    val total: Total? = null,

    val transactionType: SalesTransactionType? = null,

    val openVerifications: MutableSet<CashierVerificationRequirement> = mutableSetOf(),

    val openAdditionalInfos: MutableList<AdditionalInfo> = mutableListOf(),

    val voided: Boolean = false,

    private val voucherTransactions: MutableList<VoucherTransaction> = mutableListOf(),

    val voucherTransactionsOld: MutableList<VoucherTransactionOld> = mutableListOf(),

    val warehouse: Warehouse? = null,

    /**
     * Option für ein Locken von Transaktionen
     */
    val salesTransactionLock: SalesTransactionLock? = null,

    val zCounter: Long = 0L,

    override val id: String,

    override val number: String,
) : IdNumberModel, ToApiv3Convertable<Receipt>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Receipt>, PrinterDevice.Printable
