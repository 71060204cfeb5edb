package net.selsania.korona.pos.next.core.fiscalization.germany

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.OffsetDateTime
import java.util.Optional
import java.util.stream.Stream
import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data
import net.selsania.korona.pos.fiskus.de.dsfinvk.BonTyp
import net.selsania.korona.pos.fiskus.de.dsfinvk.ClientId
import net.selsania.korona.pos.fiskus.de.dsfinvk.CountryCode
import net.selsania.korona.pos.fiskus.de.dsfinvk.CurrencyCode
import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData
import net.selsania.korona.pos.fiskus.de.dsfinvk.GvTyp
import net.selsania.korona.pos.fiskus.de.dsfinvk.Umsatzsteuerschluessel
import net.selsania.korona.pos.fiskus.de.dsfinvk.Version
import net.selsania.korona.pos.fiskus.de.dsfinvk.ZahlartTyp
import net.selsania.korona.pos.fiskus.de.dsfinvk.taxonomie.CashPointClosing
import net.selsania.korona.pos.fiskus.de.dsfinvk.taxonomie.CashPointClosing.Transaction
import cloud.apiv3.model.AddressInformation
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement
import net.selsania.korona.pos.next.core.data.models.OrganizationalUnit
import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.tax.TaxPayment
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction

/**
 * The DSFinV-K view of one end-of-day closing of a German POS: the statement's Z number and time,
 * the organizational unit as company and location, the POS as cash register (clientId as the
 * TSE knows it), the receipts of the day with the TSE transactions that signed them, and the
 * fiscal unit (TSE). DsfinvkExportTransformation turns it into the export files.
 */
class GermanyCashPointClosing(
    private val endOfDayStatement: EndOfDayStatement,
    private val pos: Pos,
    private val organizationalUnit: OrganizationalUnit,
    private val clientId: ClientId,
    private val fiscalUnit: FiscalUnit,
    salesTransactions: List<SalesTransaction>,
) : CashPointClosing {

    /** Only receipts that went through the TSE belong to the closing. */
    private val receipts = salesTransactions.filter { it.endFiscalTransaction != null }

    private val closedAt: OffsetDateTime = endOfDayStatement.finishTime ?: OffsetDateTime.now()

    private val tse = FiscalUnitSource(fiscalUnit)

    override fun number(): Long = endOfDayStatement.zCount

    override fun taxonomyVersion(): Version = Version.VERSION_2_2

    override fun head() = object : CashPointClosing.Head {
        override fun businessDate() = Optional.of(DateTimeData.fromOffsetDateTime(closedAt))
        override fun company() = company
        override fun creationDate() = DateTimeData.fromOffsetDateTime(closedAt)
        override fun endSequenceNumber() = receipts.lastOrNull()?.number ?: ""
        override fun startSequenceNumber() = receipts.firstOrNull()?.number ?: ""
    }

    override fun cashStatement() = object : CashPointClosing.CashStatement {
        override fun businessCases() = Stream.of<CashPointClosing.BusinessCase>(revenue(receipts.flatMap { it.total.taxPayments }))
        override fun payment() = object : CashPointClosing.CashStatement.Payment {
            private val payments = receipts.flatMap { it.payments }
            private val cash = payments.filter { it.isCash() }

            override fun cashAmount() = cash.sumOf { it.amount }
            override fun cashAmountsByCurrency() = cash.groupBy { it.currencyCode() }.map<CurrencyCode, List<Payment>, CashPointClosing.CashStatement.Payment.CashAmountByCurrency> { (code, group) ->
                object : CashPointClosing.CashStatement.Payment.CashAmountByCurrency {
                    override fun amount() = group.sumOf { it.amount }
                    override fun currencyCode() = code
                }
            }.stream()

            override fun fullAmount() = receipts.sumOf { it.total.gross }
            override fun paymentTypes() = payments.groupBy { it.paymentMethod.name to it.isCash() }.map<Pair<String, Boolean>, List<Payment>, CashPointClosing.CashStatement.Payment.PaymentType> { (key, group) ->
                object : CashPointClosing.CashStatement.Payment.PaymentType {
                    override fun amount() = group.sumOf { it.amount }
                    override fun name() = key.first
                    override fun type() = if (key.second) ZahlartTyp.BAR else ZahlartTyp.UNBAR
                }
            }.stream()
        }
    }

    override fun securityTseModules(): Stream<CashPointClosing.SecurityTseModule> = Stream.of(object : CashPointClosing.SecurityTseModule {
        override fun certificate() = object : CashPointClosing.Certificate {
            override fun encoded() = tse.receiveLogMessageCertificate().toBase64Data()
            override fun publicKey() = tse.receivePublicKey().toBase64Data()
        }
        override fun id() = TSE_MODULE_ID
        override fun logTimeFormat() = tse.receiveLogTimeFormat()
        override fun processDataEncoding() = tse.receiveProcessDataEncoding()
        override fun serialNumber() = tse.receiveSerialNumber()
        override fun signaturAlgorithm() = tse.receiveSignatureAlgorithm()
    })

    override fun transactions(): Stream<Transaction> = receipts.map { receipt(it) }.stream()

    private fun receipt(salesTransaction: SalesTransaction): Transaction = object : Transaction {
        private val fiscal = salesTransaction.endFiscalTransaction!!
        private val storno = salesTransaction.reversal || salesTransaction.canceled

        override fun data() = object : Transaction.Data {
            override fun amountsPerVatId() = amounts(salesTransaction.total.taxPayments).stream()
            override fun fullAmountInclVat() = salesTransaction.total.gross
            override fun lines() = salesTransaction.sales.mapIndexed<SaleBundle, Transaction.Data.Line> { index, bundle ->
                object : Transaction.Data.Line {
                    private val sale = bundle.sale
                    override fun baseAmountsPerVatId() = amounts(bundle.total.taxPayments).stream()
                    override fun businessCase() = revenue(bundle.total.taxPayments)
                    override fun discountsPerVatId() = Stream.empty<CashPointClosing.AmountPerVatId>()
                    override fun externalInvoiceNumber() = Optional.empty<String>()
                    override fun extraAmountsPerVatId() = Stream.empty<CashPointClosing.AmountPerVatId>()
                    override fun isInHouse() = true
                    override fun isStorno() = storno
                    override fun item() = object : Transaction.Data.Line.Item {
                        override fun groupId() = sale.commodityGroupReference?.number ?: ""
                        override fun groupName() = sale.commodityGroupReference?.name ?: ""
                        override fun gtin() = ""
                        override fun number() = sale.productReference.number
                        override fun pricePerUnit() = sale.unitPrice.gross
                        override fun quantity() = bundle.quantity
                        override fun quantityFactor() = BigDecimal.ONE
                        override fun quantityMeasure() = ""
                    }
                    override fun lineId() = "${index + 1}"
                    override fun referencedTransaction() = Optional.empty<Transaction.Data.Line.ReferencedTransaction>()
                    override fun sourceCashRegister() = Transaction.Data.Line.SourceCashRegister { "" }
                    override fun subItems() = Stream.empty<Transaction.Data.Line.SubItem>()
                    override fun text() = sale.productReference.name
                    override fun voucherId() = ""
                }
            }.stream()
            override fun notes() = ""
            override fun paymentTypes() = salesTransaction.payments.map<Payment, Transaction.Data.PaymentType> { payment ->
                object : Transaction.Data.PaymentType {
                    override fun amount() = payment.amount
                    override fun currencyCode() = payment.currencyCode()
                    override fun foreignAmount() = BigDecimal.ZERO
                    override fun name() = payment.paymentMethod.name
                    override fun type() = if (payment.isCash()) ZahlartTyp.BAR else ZahlartTyp.UNBAR
                }
            }.stream()
        }

        override fun head() = object : Transaction.Head {
            override fun allocationGroups() = Stream.empty<String>()
            override fun buyer() = object : Transaction.Head.Buyer {
                override fun address() = address(null)
                override fun id() = ""
                override fun name() = ""
                override fun type() = ""
                override fun vatIdNumber() = ""
            }
            override fun closingCashRegister() = Transaction.Head.ClosingCashRegister { "" }
            override fun externalDeliveryNumbers() = Stream.empty<String>()
            override fun isStorno() = storno
            override fun name() = "Beleg"
            override fun number() = salesTransaction.number
            override fun sequenceNumber() = salesTransaction.number
            override fun timestampEnd() = DateTimeData.fromOffsetDateTime(salesTransaction.finishTime ?: fiscal.finishTime ?: closedAt)
            override fun timestampStart() = DateTimeData.fromOffsetDateTime(salesTransaction.creationTime)
            override fun type() = BonTyp.BELEG
            override fun user() = object : Transaction.Head.User {
                override fun id() = salesTransaction.cashier?.number ?: ""
                override fun name() = salesTransaction.cashier?.name ?: ""
            }
        }

        override fun securityTse(): Stream<Transaction.SecurityTse> = Stream.of(object : Transaction.SecurityTse {
            override fun errorDescription() = fiscal.errorDescription ?: ""
            override fun finishTransactionLogTime() = DateTimeData.fromOffsetDateTime(fiscal.finishTime ?: closedAt)
            override fun finishTransactionProcessType() = fiscal.processType ?: ""
            override fun finishTransactionSignaturCounter() = fiscal.signatureCounter ?: 0L
            override fun finishTransactionSignature() = fiscal.signature?.let { Base64Data.fromByteArray(it.byteArray) } ?: Base64Data.EMPTY
            override fun moduleId() = TSE_MODULE_ID
            override fun processData() = fiscal.processData ?: ""
            override fun startTransactionLogTime() = DateTimeData.fromOffsetDateTime(fiscal.startTime ?: salesTransaction.creationTime)
            override fun transactionNumber() = fiscal.number ?: 0L
        })
    }

    private val company = object : CashPointClosing.Company {
        override fun address() = address(organizationalUnit.address)
        override fun location() = object : CashPointClosing.Company.Location {
            override fun address() = address(organizationalUnit.address)
            override fun cashRegister() = cashRegister
            override fun name() = organizationalUnit.name
            override fun vatIdNumber() = ""
        }
        override fun name() = organizationalUnit.address?.company ?: organizationalUnit.name
        override fun taxNumber() = organizationalUnit.identification?.taxId ?: ""
        override fun vatIdNumber() = ""
    }

    private val cashRegister = object : CashPointClosing.Company.Location.CashRegister {
        override fun baseCurrencyCode() = CurrencyCode.EUR
        override fun brand() = SOFTWARE.brand()
        override fun id() = clientId
        override fun isUmsatzSteuernichtErmittelbar() = false
        override fun model() = pos.name
        override fun purchaserAgencies() = Stream.empty<CashPointClosing.Company.Location.CashRegister.PurchaserAgency>()
        override fun serialNumber() = pos.number
        override fun slaves() = Stream.empty<CashPointClosing.Company.Location.CashRegister.Slave>()
        override fun software() = SOFTWARE
        override fun vatDefinitions() = receipts.flatMap { it.total.taxPayments }.map { it.taxRate.stripTrailingZeros() }.distinct().map<BigDecimal, CashPointClosing.Company.Location.CashRegister.VatDefinition> { rate ->
            object : CashPointClosing.Company.Location.CashRegister.VatDefinition {
                override fun description() = "${rate.toPlainString()} %"
                override fun id() = vatId(rate)
                override fun percentage() = rate.setScale(2)
            }
        }.stream()
    }

    /** Revenue of the given taxes as one business case. */
    private fun revenue(taxPayments: List<TaxPayment>) = object : CashPointClosing.BusinessCase {
        override fun amountsPerVatId() = amounts(taxPayments).stream()
        override fun name() = "Umsatz"
        override fun purchaserAgencyId() = Optional.empty<Long>()
        override fun type() = GvTyp.UMSATZ
    }

    /**
     * One amount per tax rate. A tax payment holds the tax itself; the gross is worked back from it
     * and the rate (tax / rate * (100 + rate)), so a rate of 0 has no amount to show.
     */
    private fun amounts(taxPayments: List<TaxPayment>): List<CashPointClosing.AmountPerVatId> =
        taxPayments.groupBy { it.taxRate.stripTrailingZeros() }.filterKeys { it.signum() != 0 }.map<BigDecimal, List<TaxPayment>, CashPointClosing.AmountPerVatId> { (rate, group) ->
            val vat = group.sumOf { it.amount }
            val excl = vat.multiply(HUNDRED).divide(rate, 2, RoundingMode.HALF_UP)
            object : CashPointClosing.AmountPerVatId {
                override fun exclVat() = excl
                override fun id() = vatId(rate)
                override fun inclVat() = excl + vat
                override fun vat() = vat
            }
        }

    private fun vatId(rate: BigDecimal): Umsatzsteuerschluessel =
        Umsatzsteuerschluessel.Defined.findByPecentage(rate, false).orElse(Umsatzsteuerschluessel.Defined.UMSATZSTEUER_NICHT_ERMITTELBAR)

    private fun address(address: AddressInformation?) = object : CashPointClosing.Address {
        override fun city() = address?.city ?: ""
        override fun countryCode() = address?.country?.takeIf { it.length == 3 }?.let { CountryCode.fromString(it) } ?: CountryCode.DEU
        override fun postalCode() = address?.zipCode ?: ""
        override fun street() = address?.addressLine1 ?: ""
    }

    private fun Payment.isCash() = paymentMethod.paymentService?.type.let { it == null || it == Service.Type.CASH }

    private fun Payment.currencyCode() = (currency?.key ?: paymentMethod.currency.key)?.let { CurrencyCode.fromString(it) } ?: CurrencyCode.EUR

    private companion object {
        const val TSE_MODULE_ID = 1L
        val HUNDRED: BigDecimal = BigDecimal(100)
        val SOFTWARE = object : CashPointClosing.Company.Location.CashRegister.Software {
            override fun brand() = "POS"
            override fun version() = GermanyCashPointClosing::class.java.`package`?.implementationVersion ?: ""
        }
    }
}
