/*
 * Provides a fixed CashPointClosing for the export tests, built from a Z number, a closing time
 * and a list of sales. Everything apart from the sales is constant: one till, one VAT key at 19 %,
 * one TSE module and cash-only payments in euros. Each sale becomes one receipt with a single line
 * and a single TSE record. The cash statement sums all sales into one business case. Every
 * accessor builds new objects and streams on each call, so the export can read a stream more than
 * once.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk

import java.math.BigDecimal
import java.time.ZonedDateTime
import java.util.Optional
import java.util.UUID
import java.util.stream.Stream
import net.selsania.korona.pos.fiskus.de.dsfinvk.taxonomie.CashPointClosing
import net.selsania.korona.pos.fiskus.de.dsfinvk.taxonomie.CashPointClosing.Transaction
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogTimeFormat
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessDataEncoding
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.SignatureAlgorithm
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TseSerialNumber

/** One sale of the day, as the till's receipt holds it: gross amount, VAT rate and cash paid. */
data class Sale(val number: String, val gross: BigDecimal, val start: ZonedDateTime, val tseTransaction: Long, val signatureCounter: Long)

/**
 * The closing the core hands over at end of day: the statement's number and time, the till and
 * its company, the day's receipts with their TSE transactions, and the TSE module that signed them.
 */
class EndOfDayClosing(private val zNumber: Long, private val closedAt: ZonedDateTime, private val sales: List<Sale>) : CashPointClosing {

    /**
     * Every closing uses this same till id, so the exports of several closings point to one cash
     * register.
     */
    private val till = UuidClientId.fromUuid(UUID.fromString("00000000-0000-0000-0000-00000000000a"))
    /**
     * All amounts use this one VAT key, which matches the single 19 % VAT definition the cash
     * register declares.
     */
    private val vat19 = Umsatzsteuerschluessel.Defined.ALLGEMEINER_STEUERSATZ

    /**
     * Only the street varies. The company and the location get different streets, and the receipt
     * buyer gets an empty one.
     */
    private fun address(street: String) = object : CashPointClosing.Address {
        override fun city() = "Berlin"
        override fun countryCode() = CountryCode.DEU
        override fun postalCode() = "10115"
        override fun street() = street
    }

    /**
     * Net is gross divided by 1.19, rounded half up to two places, and VAT is the remainder, so
     * net plus VAT always equals gross. For example, 11.90 gives 10.00 net and 1.90 VAT; 2.38
     * gives 2.00 and 0.38; 1 gives 0.84 and 0.16.
     */
    private fun amount(gross: BigDecimal) = object : CashPointClosing.AmountPerVatId {
        override fun exclVat() = gross.divide(BigDecimal("1.19"), 2, java.math.RoundingMode.HALF_UP)
        override fun id() = vat19
        override fun inclVat() = gross
        override fun vat() = gross - exclVat()
    }

    /**
     * The total is recomputed on each access by folding over the sales. An empty list gives zero,
     * and 11.90 + 2.38 gives 14.28.
     */
    private val total get() = sales.fold(BigDecimal.ZERO) { sum, sale -> sum + sale.gross }

    /**
     * Builds a sales business case with one VAT amount for the given gross. The day's statement
     * uses it for the total, and each receipt line uses it for its own sale.
     */
    private fun sale(gross: BigDecimal) = object : CashPointClosing.BusinessCase {
        override fun amountsPerVatId() = Stream.of<CashPointClosing.AmountPerVatId>(amount(gross))
        override fun name() = "Umsatz"
        override fun purchaserAgencyId() = Optional.empty<Long>()
        override fun type() = GvTyp.UMSATZ
    }

    private val software = object : CashPointClosing.Company.Location.CashRegister.Software {
        override fun brand() = "POS"
        override fun version() = "1.0"
    }

    /**
     * One business case for the whole day, paid in cash. The cash amount, the full amount, the
     * per-currency amount and the payment-type amount are all the same total, so they agree for
     * any list of sales.
     */
    override fun cashStatement() = object : CashPointClosing.CashStatement {
        override fun businessCases() = Stream.of<CashPointClosing.BusinessCase>(sale(total))
        override fun payment() = object : CashPointClosing.CashStatement.Payment {
            override fun cashAmount() = total
            override fun cashAmountsByCurrency() = Stream.of<CashPointClosing.CashStatement.Payment.CashAmountByCurrency>(object : CashPointClosing.CashStatement.Payment.CashAmountByCurrency {
                override fun amount() = total
                override fun currencyCode() = CurrencyCode.EUR
            })
            override fun fullAmount() = total
            override fun paymentTypes() = Stream.of<CashPointClosing.CashStatement.Payment.PaymentType>(object : CashPointClosing.CashStatement.Payment.PaymentType {
                override fun amount() = total
                override fun name() = "Bar"
                override fun type() = ZahlartTyp.BAR
            })
        }
    }

    override fun head() = object : CashPointClosing.Head {
        // The business date and the creation date both come from the closing time.
        override fun businessDate() = Optional.of(DateTimeData.fromZonedDateTime(closedAt))
        override fun company() = object : CashPointClosing.Company {
            override fun address() = address("Hauptstr. 1")
            override fun location() = object : CashPointClosing.Company.Location {
                override fun address() = address("Filialweg 2")
                override fun cashRegister() = object : CashPointClosing.Company.Location.CashRegister {
                    override fun baseCurrencyCode() = CurrencyCode.EUR
                    override fun brand() = "POS"
                    override fun id() = till
                    override fun isUmsatzSteuernichtErmittelbar() = false
                    override fun model() = "Till"
                    override fun purchaserAgencies() = Stream.empty<CashPointClosing.Company.Location.CashRegister.PurchaserAgency>()
                    override fun serialNumber() = "TILL-1"
                    override fun slaves() = Stream.empty<CashPointClosing.Company.Location.CashRegister.Slave>()
                    override fun software() = software
                    override fun vatDefinitions() = Stream.of<CashPointClosing.Company.Location.CashRegister.VatDefinition>(object : CashPointClosing.Company.Location.CashRegister.VatDefinition {
                        override fun description() = "19 %"
                        override fun id() = vat19
                        override fun percentage() = BigDecimal("19.00")
                    })
                }
                override fun name() = "Filiale"
                override fun vatIdNumber() = "DE123456789"
            }
            override fun name() = "Muster GmbH"
            override fun taxNumber() = "12/345/67890"
            override fun vatIdNumber() = "DE123456789"
        }
        override fun creationDate() = DateTimeData.fromZonedDateTime(closedAt)
        // The start and end sequence numbers are the numbers of the first and last sale in list
        // order, not sorted. An empty sales list makes these calls throw.
        override fun endSequenceNumber() = sales.last().number
        override fun startSequenceNumber() = sales.first().number
    }

    /**
     * The Z number passed in, which the test expects in every transaction row as Z_NR.
     */
    override fun number() = zNumber

    /**
     * A single TSE module with id 1, which each receipt's TSE record refers to through moduleId.
     * The certificate and public key are fixed text bytes.
     */
    override fun securityTseModules() = Stream.of<CashPointClosing.SecurityTseModule>(object : CashPointClosing.SecurityTseModule {
        override fun certificate() = object : CashPointClosing.Certificate {
            override fun encoded() = Base64Data.fromByteArray("certificate".toByteArray())
            override fun publicKey() = Base64Data.fromByteArray("public key".toByteArray())
        }
        override fun id() = 1L
        override fun logTimeFormat() = LogTimeFormat.Defined.UNIX_TIME
        override fun processDataEncoding() = ProcessDataEncoding.Defined.UTF_8
        override fun serialNumber() = TseSerialNumber.fromString("ab")
        override fun signaturAlgorithm(): SignatureAlgorithm = SignatureAlgorithm.Defined.ECDSA_PLAIN_SHA256
    })

    override fun taxonomyVersion() = Version.VERSION_2_2

    /**
     * One receipt per sale, in list order, from a new stream on each call.
     */
    override fun transactions(): Stream<Transaction> = sales.stream().map(::receipt)

    private fun receipt(sale: Sale): Transaction = object : Transaction {
        override fun data() = object : Transaction.Data {
            // The receipt amount and the line's base amount both come from the sale's gross. With
            // only one line, the line and the receipt totals match.
            override fun amountsPerVatId() = Stream.of<CashPointClosing.AmountPerVatId>(amount(sale.gross))
            override fun fullAmountInclVat() = sale.gross
            override fun lines() = Stream.of<Transaction.Data.Line>(object : Transaction.Data.Line {
                override fun baseAmountsPerVatId() = Stream.of<CashPointClosing.AmountPerVatId>(amount(sale.gross))
                override fun businessCase() = sale(sale.gross)
                override fun discountsPerVatId() = Stream.empty<CashPointClosing.AmountPerVatId>()
                override fun externalInvoiceNumber() = Optional.empty<String>()
                override fun extraAmountsPerVatId() = Stream.empty<CashPointClosing.AmountPerVatId>()
                override fun isInHouse() = true
                override fun isStorno() = false
                // One unit at the sale's gross as the unit price, so price times quantity equals
                // the receipt total.
                override fun item() = object : Transaction.Data.Line.Item {
                    override fun groupId() = "1"
                    override fun groupName() = "Getränke"
                    override fun gtin() = ""
                    override fun number() = "100"
                    override fun pricePerUnit() = sale.gross
                    override fun quantity() = BigDecimal.ONE
                    override fun quantityFactor() = BigDecimal.ONE
                    override fun quantityMeasure() = "Stück"
                }
                override fun lineId() = "1"
                override fun referencedTransaction() = Optional.empty<Transaction.Data.Line.ReferencedTransaction>()
                override fun sourceCashRegister() = Transaction.Data.Line.SourceCashRegister { "" }
                override fun subItems() = Stream.empty<Transaction.Data.Line.SubItem>()
                override fun text() = "Kaffee"
                override fun voucherId() = ""
            })
            override fun notes() = ""
            // Fully paid in euro cash, so the foreign amount is zero.
            override fun paymentTypes() = Stream.of<Transaction.Data.PaymentType>(object : Transaction.Data.PaymentType {
                override fun amount() = sale.gross
                override fun currencyCode() = CurrencyCode.EUR
                override fun foreignAmount() = BigDecimal.ZERO
                override fun name() = "Bar"
                override fun type() = ZahlartTyp.BAR
            })
        }
        override fun head() = object : Transaction.Head {
            override fun allocationGroups() = Stream.empty<String>()
            override fun buyer() = object : Transaction.Head.Buyer {
                override fun address() = address("")
                override fun id() = ""
                override fun name() = ""
                override fun type() = ""
                override fun vatIdNumber() = ""
            }
            override fun closingCashRegister() = Transaction.Head.ClosingCashRegister { "" }
            override fun externalDeliveryNumbers() = Stream.empty<String>()
            override fun isStorno() = false
            override fun name() = "Beleg"
            // The receipt number and the sequence number are both the sale's number.
            override fun number() = sale.number
            override fun sequenceNumber() = sale.number
            // Each receipt lasts one minute from the sale's start. The TSE finish log time uses
            // the same end, so both records agree.
            override fun timestampEnd() = DateTimeData.fromZonedDateTime(sale.start.plusMinutes(1))
            override fun timestampStart() = DateTimeData.fromZonedDateTime(sale.start)
            override fun type() = BonTyp.BELEG
            override fun user() = object : Transaction.Head.User {
                override fun id() = "7"
                override fun name() = "Kasse 7"
            }
        }
        // One TSE record per receipt. It carries the sale's TSE transaction number and signature
        // counter, which the test reads back as TSE_TANR and TSE_TA_SIGZ.
        override fun securityTse() = Stream.of<Transaction.SecurityTse>(object : Transaction.SecurityTse {
            override fun errorDescription() = ""
            override fun finishTransactionLogTime() = DateTimeData.fromZonedDateTime(sale.start.plusMinutes(1))
            override fun finishTransactionProcessType() = "Kassenbeleg-V1"
            override fun finishTransactionSignaturCounter() = sale.signatureCounter
            override fun finishTransactionSignature() = Base64Data.fromByteArray(byteArrayOf(1, 2, 3))
            override fun moduleId() = 1L
            // The process data embeds the gross in its scale as written. A gross of 11.90 gives
            // "Beleg^11.90_0.00_0.00_0.00_0.00^11.90:Bar", and BigDecimal.ONE gives "1" in both
            // places.
            override fun processData() = "Beleg^${sale.gross}_0.00_0.00_0.00_0.00^${sale.gross}:Bar"
            override fun startTransactionLogTime() = DateTimeData.fromZonedDateTime(sale.start)
            override fun transactionNumber() = sale.tseTransaction
        })
    }
}
