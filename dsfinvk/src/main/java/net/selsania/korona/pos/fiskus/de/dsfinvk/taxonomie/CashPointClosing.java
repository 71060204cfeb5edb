/*
 * Defines a read-only, tree-shaped view of one cash point closing: a numbered closing with a head
 * holding company, location and register data, a cash statement, TSE modules and transactions.
 * Repeated children are returned as Streams and absent values as Optionals. Amounts are BigDecimal
 * and are grouped by tax key through AmountPerVatId. The types are interfaces only, so whatever
 * implements them decides how the values are stored and computed.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.taxonomie;

import java.math.BigDecimal;
import java.util.Optional;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.BonTyp;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ClientId;
import net.selsania.korona.pos.fiskus.de.dsfinvk.CountryCode;
import net.selsania.korona.pos.fiskus.de.dsfinvk.CurrencyCode;
import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.GvTyp;
import net.selsania.korona.pos.fiskus.de.dsfinvk.Umsatzsteuerschluessel;
import net.selsania.korona.pos.fiskus.de.dsfinvk.Version;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ZahlartTyp;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogTimeFormat;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessDataEncoding;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.SignatureAlgorithm;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TseSerialNumber;

import org.jspecify.annotations.NonNull;

/**
 * Hauptansicht
 *
 */
public interface CashPointClosing {
    CashStatement cashStatement();

    Head head();

    long number();

    /**
     * Returned as a Stream, so the result of one call can be traversed only once; call the method
     * again to traverse again.
     */
    Stream<@NonNull SecurityTseModule> securityTseModules();

    Version taxonomyVersion();

    Stream<@NonNull Transaction> transactions();

    /**
     * Postal address used by the company, its location, purchaser agencies and buyers.
     */
    public static interface Address {
        String city();
        CountryCode countryCode();
        String postalCode();
        String street();
    }

    /**
     * One tax key with its net, tax and gross amounts; the interface itself does not enforce any
     * relation between the three values.
     */
    public static interface AmountPerVatId {
        BigDecimal exclVat();
        Umsatzsteuerschluessel id();
        BigDecimal inclVat();
        BigDecimal vat();
    }

    /**
     * A business case: its type, its name, its amounts per tax key and an optional purchaser
     * agency id, which is empty when no agency is linked.
     */
    static interface BusinessCase {
        Stream<@NonNull AmountPerVatId> amountsPerVatId();
        String name();
        Optional<@NonNull Long> purchaserAgencyId();
        GvTyp type();
    }

    /**
     * Totals of the closing: the business cases, plus a payment summary.
     */
    static interface CashStatement {
        Stream<BusinessCase> businessCases();
        Payment payment();

        /**
         * Payment summary with the cash and full amounts and two breakdowns, one by currency and
         * one by payment type.
         */
        static interface Payment {
            BigDecimal cashAmount();
            Stream<@NonNull CashAmountByCurrency> cashAmountsByCurrency();
            BigDecimal fullAmount();
            Stream<@NonNull PaymentType> paymentTypes();

            /**
             * Has the same two values as a ZWaehrungen row: currency code and amount.
             */
            static interface CashAmountByCurrency {
                BigDecimal amount();
                CurrencyCode currencyCode();
            }

            /**
             * Has the same three values as a ZZahlart row: type, name and amount.
             */
            static interface PaymentType {
                BigDecimal amount();
                String name();
                ZahlartTyp type();
            }
        }
    }

    public static interface Certificate {
        Base64Data encoded();
        Base64Data publicKey();
    }

    /**
     * By its return types, a company here has exactly one location, and that location has exactly
     * one cash register.
     */
    public static interface Company {
        Address address();
        Company.Location location();
        String name();
        String taxNumber();
        String vatIdNumber();

        static interface Location {
            Address address();
            Company.Location.CashRegister cashRegister();
            String name();
            String vatIdNumber();

            /**
             * The main register: its currency, device and software data, its slaves, purchaser
             * agencies and tax-key definitions.
             */
            static interface CashRegister {
                CurrencyCode baseCurrencyCode();
                String brand();
                ClientId id();
                boolean isUmsatzSteuernichtErmittelbar();
                String model();
                /**
                 * Each agency's long id is the same type as the optional purchaserAgencyId of a
                 * business case.
                 */
                Stream<Company.Location.CashRegister.@NonNull PurchaserAgency> purchaserAgencies();
                String serialNumber();
                Stream<Company.Location.CashRegister.@NonNull Slave> slaves();
                Company.Location.CashRegister.Software software();
                Stream<Company.Location.CashRegister.@NonNull VatDefinition> vatDefinitions();

                static interface PurchaserAgency {
                    Address address();
                    long id();
                    String name();
                    String taxNumber();
                    String vatIdNumber();
                }

                /**
                 * A secondary register; its slaveId is the same type as the slaveId carried by a
                 * line's source register and a transaction's closing register.
                 */
                static interface Slave {
                    String brand();
                    String model();
                    String serialNumber();
                    String slaveId();
                    Company.Location.CashRegister.Software software();
                }

                static interface Software {
                    String brand();
                    String version();
                }

                /**
                 * Maps a tax key of the same type as AmountPerVatId.id to a percentage and a
                 * description.
                 */
                static interface VatDefinition {
                    String description();
                    Umsatzsteuerschluessel id();
                    BigDecimal percentage();
                }
            }
        }
    }

    /**
     * Adds no methods; it and InclAmountPerVatId tell amounts apart only by type.
     */
    public static interface ExclAmountPerVatId extends AmountPerVatId {

    }

    /**
     * Closing header: businessDate is optional while creationDate is always present, and the start
     * and end sequence numbers are Strings.
     */
    public static interface Head {
        Optional<@NonNull DateTimeData> businessDate();
        Company company();
        DateTimeData creationDate();
        String endSequenceNumber();
        String startSequenceNumber();
    }

    public static interface InclAmountPerVatId extends AmountPerVatId {

    }

    /**
     * A TSE module; its long id is the same type as SecurityTse.moduleId on a transaction.
     */
    public static interface SecurityTseModule {
        Certificate certificate();
        long id();
        LogTimeFormat logTimeFormat();
        ProcessDataEncoding processDataEncoding();
        TseSerialNumber serialNumber();
        SignatureAlgorithm signaturAlgorithm();
    }

    /**
     * One transaction, split into a head, line and payment data, and its TSE records.
     */
    public static interface Transaction {
        Transaction.Data data();
        Transaction.Head head();
        Stream<Transaction.@NonNull SecurityTse> securityTse();

        /**
         * Transaction body: totals per tax key, full gross amount, lines, notes and payments.
         */
        static interface Data {
            Stream<@NonNull AmountPerVatId> amountsPerVatId();
            BigDecimal fullAmountInclVat();
            Stream<Transaction.Data.@NonNull Line> lines();
            String notes();
            Stream<Transaction.Data.@NonNull PaymentType> paymentTypes();

            /**
             * One line: per-tax-key streams for base amounts, discounts and extra amounts, the
             * business case, item and sub-items, and an optional reference to another transaction.
             */
            static interface Line {
                Stream<@NonNull AmountPerVatId> baseAmountsPerVatId();
                BusinessCase businessCase();
                Stream<@NonNull AmountPerVatId> discountsPerVatId();
                Optional<@NonNull String> externalInvoiceNumber();
                Stream<@NonNull AmountPerVatId> extraAmountsPerVatId();
                boolean isInHouse();
                boolean isStorno();
                Transaction.Data.Line.Item item();
                String lineId();
                Optional<Transaction.Data.Line.@NonNull ReferencedTransaction> referencedTransaction();
                Transaction.Data.Line.SourceCashRegister sourceCashRegister();
                Stream<Transaction.Data.Line.@NonNull SubItem> subItems();
                String text();
                String voucherId();

                static interface Item {
                    String groupId();
                    String groupName();
                    String gtin();
                    String number();
                    BigDecimal pricePerUnit();
                    BigDecimal quantity();
                    BigDecimal quantityFactor();
                    String quantityMeasure();
                }

                /**
                 * cashPointClosingId is a boxed Long, so unlike the long ids elsewhere it can hold
                 * null.
                 */
                static interface ReferencedTransaction {
                    Long cashPointClosingId();
                    String cashRegisterId();
                    DateTimeData date();
                    String sequenceNumber();
                }

                static interface SourceCashRegister {
                    String slaveId();
                }

                /**
                 * A sub-item carries a single AmountPerVatId instead of a stream of them.
                 */
                static interface SubItem {
                    AmountPerVatId amountPerVatId();
                    String groupId();
                    String groupName();
                    String gtin();
                    String name();
                    String number();
                    BigDecimal quantity();
                    BigDecimal quantityFactor();
                    String quantityMeasure();
                }
            }

            /**
             * Unlike the closing-level payment type, this one also carries a currency code and a
             * foreign amount.
             */
            static interface PaymentType {
                BigDecimal amount();
                CurrencyCode currencyCode();
                BigDecimal foreignAmount();
                String name();
                ZahlartTyp type();
            }
        }

        /**
         * Transaction header: numbering, start and end timestamps, type, storno flag, user, buyer
         * and the register that closed the transaction.
         */
        static interface Head {
            Stream<@NonNull String> allocationGroups();
            Transaction.Head.Buyer buyer();
            Transaction.Head.ClosingCashRegister closingCashRegister();
            Stream<@NonNull String> externalDeliveryNumbers();
            boolean isStorno();
            String name();
            String number();
            String sequenceNumber();
            DateTimeData timestampEnd();
            DateTimeData timestampStart();
            BonTyp type();
            Transaction.Head.User user();

            static interface Buyer {
                Address address();
                String id();
                String name();
                String type();
                String vatIdNumber();
            }

            static interface ClosingCashRegister {
                String slaveId();
            }

            static interface User {
                String id();
                String name();
            }
        }

        /**
         * TSE data for one transaction: module id, transaction number, signature counter,
         * signature, log times, process data and an error description.
         */
        static interface SecurityTse {
            String errorDescription();
            DateTimeData finishTransactionLogTime();
            String finishTransactionProcessType();
            long finishTransactionSignaturCounter();
            Base64Data finishTransactionSignature();
            long moduleId();
            String processData();
            DateTimeData startTransactionLogTime();
            long transactionNumber();
        }
    }
}
