/*
 * Converts one cash point closing into a German DSFinV-K export made of a single closing module, a
 * single master data module and one receipt module per transaction. `apply` reads the closing
 * number, cash register id and creation date once. It passes these three keys to every row
 * builder, so each CSV row produced for this closing carries the same key. Each module is an
 * anonymous implementation that captures the source objects. It builds its rows only when one of
 * its accessors is called. The stream accessors build a new stream on each call, while the
 * single-row master data records are built once, up front.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.taxonomie;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.BonReferenzen;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.Bonkopf;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.BonkopfAbrKreis;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.BonkopfUSt;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.BonkopfZahlarten;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.Bonpos;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.BonposPreisfindung;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.BonposUSt;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.BonposZusatzinfo;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.DsfinvkExport;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.Einzelaufzeichnung;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.Field;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.StammAbschluss;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.StammAgenturen;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.StammKassen;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.StammOrte;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.StammTerminals;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.StammTse;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.StammUSt;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.TseTransaktionen;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.ZGvTyp;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.ZWaehrungen;
import net.selsania.korona.pos.fiskus.de.dsfinvk.csv.ZZahlart;

import org.jspecify.annotations.NonNull;

/**
 * Enum singleton, so the transformation can be passed wherever a `Function` from closing to export
 * is expected, without creating instances. It holds no state.
 */
public enum DsfinvkExportTransformation implements Function<@NonNull CashPointClosing, @NonNull DsfinvkExport> {
    /**
     * The only instance. Calls go through `DSFINVK_EXPORT_TRANSFORMATION.apply(closing)`.
     */
    DSFINVK_EXPORT_TRANSFORMATION;

    /**
     * Builds the export from three lists: one receipt module per transaction, a one-element list
     * with the closing module and a one-element list with the master data module.
     */
    @Override
    public DsfinvkExport apply(final CashPointClosing cashPointClosing) {
        // Walks the nesting head, company, location, cash register once. The master data module
        // needs all four levels, and the cash register id also becomes a key field.
        var head = cashPointClosing.head();
        var company = head.company();
        var location = company.location();
        var cashRegister = location.cashRegister();

        // These three key fields are the shared composite key. Every row built below, in every
        // module, repeats them unchanged.
        var zNr = Field.zNr(cashPointClosing.number());
        var zKasseId = Field.zKasseId(cashRegister.id());
        var zErstellung = Field.zErstellung(head.creationDate());

        // The cash statement and its payment part are read here because they feed two modules. The
        // closing module needs the per-currency and per-payment-type totals. The master data
        // closing row needs the payment totals.
        var cashStatement = cashPointClosing.cashStatement();
        var cashStatementPayment = cashStatement.payment();

        // The transaction stream is collected eagerly with `toList()`, so every receipt module
        // object exists before the export is returned. Their rows are still produced only when the
        // module accessors run.
        return new DsfinvkExport(
                cashPointClosing.transactions()
                        .map(transaction -> toBonkopfEinzelaufzeichnungsmodul(zNr, zKasseId, zErstellung, transaction))
                        .toList(),
                List.of(
                        toKassenabschlussmodul(zNr, zKasseId, zErstellung, cashStatement, cashStatementPayment)
                ),
                List.of(
                        toStammdatenmodul(zNr, zKasseId, zErstellung, cashPointClosing, head, cashStatementPayment, company, location, cashRegister)
                )
        );
    }

    /**
     * Wraps one transaction as a receipt module. Every row of the receipt extends the shared key
     * with the same receipt id, so the rows of one receipt can be joined across the receipt-level
     * files.
     */
    private DsfinvkExport.BonkopfEinzelaufzeichnungsmodul toBonkopfEinzelaufzeichnungsmodul(
            final Field.ZNr zNr,
            final Field.ZKasseId zKasseId,
            final Field.ZErstellung zErstellung,
            final CashPointClosing.Transaction transaction
    ) {
        // Head holds identity, people, references and the TSE-independent metadata. Data holds
        // amounts, payments, notes and lines. The accessors below draw from one or the other.
        var head = transaction.head();
        var data = transaction.data();
        // The receipt id comes from the transaction's sequence number, not from its receipt
        // number. Both end up in the header row, as id and as number.
        var bonId = Einzelaufzeichnung.bonId(head.sequenceNumber());

        // Each accessor below returns its rows afresh on every call, computed from the captured
        // head, data and transaction.
        return new DsfinvkExport.BonkopfEinzelaufzeichnungsmodul() {
            @Override
            public Bonkopf bonkopf() {
                // The operator may be absent. `Optional.ofNullable` turns a null user into an
                // empty string for both operator id and operator name, instead of failing. The
                // buyer and the buyer address are used without such a check.
                var user = head.user();
                var buyer = head.buyer();
                var buyerAddress = buyer.address();
                // Field order must match the `Bonkopf` constructor. The terminal id goes through
                // the same `StammTerminals.terminalId` factory as the terminal master data rows,
                // so a receipt refers to its closing terminal by the same value.
                return new Bonkopf(
                        zKasseId,
                        zErstellung,
                        zNr,
                        bonId,
                        Bonkopf.bonNr(head.number()),
                        Bonkopf.bonTyp(head.type()),
                        Bonkopf.bonName(head.name()),
                        StammTerminals.terminalId(head.closingCashRegister().slaveId()),
                        Bonkopf.bonStorno(head.isStorno()),
                        Bonkopf.bonStart(head.timestampStart()),
                        Bonkopf.bonEnde(head.timestampEnd()),
                        Bonkopf.bedienerId(Optional.ofNullable(user).map(u -> u.id()).orElse("")),
                        Bonkopf.bedienerName(Optional.ofNullable(user).map(u -> u.name()).orElse("")),
                        Bonkopf.umsBrutto(data.fullAmountInclVat()),
                        Bonkopf.kundeName(buyer.name()),
                        Bonkopf.kundeId(buyer.id()),
                        Bonkopf.kundeTyp(buyer.type()),
                        Bonkopf.kundeStrasse(buyerAddress.street()),
                        Bonkopf.kundePlz(buyerAddress.postalCode()),
                        Bonkopf.kundeOrt(buyerAddress.city()),
                        Bonkopf.kundeLand(buyerAddress.countryCode()),
                        Bonkopf.kundeUstid(buyer.vatIdNumber()),
                        Bonkopf.bonNotiz(data.notes())
                );
            }

            // One row per allocation group on the transaction head. With no groups the stream is
            // empty and the receipt has no such rows.
            @Override
            public Stream<@NonNull BonkopfAbrKreis> bonkopfAbrKreis() {
                return head.allocationGroups()
                        .map(allocationGroup -> new BonkopfAbrKreis(
                                zKasseId,
                                zErstellung,
                                zNr,
                                bonId,
                                BonkopfAbrKreis.abrechnungskreis(allocationGroup)
                        ));
            }

            // One VAT summary row per VAT id in the transaction data. The VAT key goes through
            // `StammUSt.ustSchluessel`, the factory the VAT master data rows also use, so the keys
            // line up.
            @Override
            public Stream<@NonNull BonkopfUSt> bonkopfUst() {
                return data.amountsPerVatId()
                        .map(amountPerVatId -> new BonkopfUSt(
                                zKasseId,
                                zErstellung,
                                zNr,
                                bonId,
                                StammUSt.ustSchluessel(amountPerVatId.id()),
                                BonkopfUSt.bonBrutto(amountPerVatId.inclVat()),
                                BonkopfUSt.bonNetto(amountPerVatId.exclVat()),
                                BonkopfUSt.bonUst(amountPerVatId.vat())
                        ));
            }

            // One row per payment type used on the receipt, carrying both the foreign currency
            // amount and the base currency amount. Type and name use the same factories as the
            // closing module's payment rows.
            @Override
            public Stream<@NonNull BonkopfZahlarten> bonkopfZahlarten() {
                return data.paymentTypes()
                        .map(paymentType -> new BonkopfZahlarten(
                                zKasseId,
                                zErstellung,
                                zNr,
                                bonId,
                                Field.zahlartTyp(paymentType.type()),
                                ZZahlart.zahlartName(paymentType.name()),
                                BonkopfZahlarten.zahlwaehCode(paymentType.currencyCode()),
                                BonkopfZahlarten.zahlwaehBetrag(paymentType.foreignAmount()),
                                BonkopfZahlarten.basiswaehBetrag(paymentType.amount())
                        ));
            }

            // Each data line becomes its own position module, which adds the line id to the
            // receipt key. Position-level rows are therefore keyed one level deeper than the
            // receipt-level rows.
            @Override
            public Stream<DsfinvkExport.@NonNull BonposEinzelaufzeichnungsmodul> bonpositionen() {
                return data.lines()
                        .map(line -> toBonposEinzelaufzeichnungsmodul(zNr, zKasseId, zErstellung, bonId, line));
            }

            // Receipt-level references to external delivery notes use `PosZeile.KEINE`, because
            // they apply to the whole receipt rather than a line. Name, date, cash register id and
            // Z number are left empty, and only the delivery number fills the referenced receipt
            // id. Three delivery numbers give three rows.
            @Override
            public Stream<@NonNull BonReferenzen> bonReferenzen() {
                return head.externalDeliveryNumbers()
                        .map(number -> new BonReferenzen(
                                zKasseId,
                                zErstellung,
                                zNr,
                                bonId,
                                Einzelaufzeichnung.PosZeile.KEINE,
                                BonReferenzen.RefTyp.EXTERNER_LIEFERSCHEIN,
                                BonReferenzen.refName(""),
                                BonReferenzen.refDatum(Optional.empty()),
                                BonReferenzen.refZKasseId(""),
                                BonReferenzen.refZNr(Optional.empty()),
                                BonReferenzen.refBonId(number)
                        ));
            }

            // One row per TSE record attached to the transaction. The TSE id uses the same
            // `StammTse.tseId` factory as the TSE master data rows, so each transaction row can be
            // matched to its module. The finish-transaction values supply process type, signature
            // counter and signature.
            @Override
            public Stream<@NonNull TseTransaktionen> tseTransaktionen() {
                return transaction.securityTse()
                        .map(tse -> new TseTransaktionen(
                                zKasseId,
                                zErstellung,
                                zNr,
                                bonId,
                                StammTse.tseId(tse.moduleId()),
                                TseTransaktionen.tseTanr(tse.transactionNumber()),
                                TseTransaktionen.tseTaStart(tse.startTransactionLogTime()),
                                TseTransaktionen.tseTaEnde(tse.finishTransactionLogTime()),
                                TseTransaktionen.tseTaVorgangsart(tse.finishTransactionProcessType()),
                                TseTransaktionen.tseTaSigz(tse.finishTransactionSignaturCounter()),
                                TseTransaktionen.tseTaSig(tse.finishTransactionSignature()),
                                TseTransaktionen.tseTaFehler(tse.errorDescription()),
                                TseTransaktionen.tseTaVorgangsdaten(tse.processData())
                        ));
            }
        };
    }

    /**
     * Wraps one receipt line as a position module. Every position row carries the receipt key plus
     * the line's position number, derived below.
     */
    private DsfinvkExport.BonposEinzelaufzeichnungsmodul toBonposEinzelaufzeichnungsmodul(
            final Field.ZNr zNr,
            final Field.ZKasseId zKasseId,
            final Field.ZErstellung zErstellung,
            final Einzelaufzeichnung.BonId bonId,
            final CashPointClosing.Transaction.Data.Line line
    ) {
        // Derived once and shared by all five accessors, so every row of this line gets the same
        // position number.
        var posZeile = Einzelaufzeichnung.posZeile(line.lineId());
        // The business case supplies the business transaction type, name and agency for the
        // position row. It also supplies the per-VAT amounts for the position VAT rows.
        var businessCase = line.businessCase();
        // Rows are produced lazily per accessor call, reading the captured line each time.
        return new DsfinvkExport.BonposEinzelaufzeichnungsmodul() {
            @Override
            public Bonpos bonpos() {
                // The item supplies article number, GTIN, product group, quantity, factor, unit
                // and unit price. Text, voucher id and terminal come from the line itself.
                var item = line.item();
                // The terminal id comes from the line's source cash register, which can differ
                // from the receipt's closing register in the header. Two boolean flags map to enum
                // values. In-house maps to `INHAUSVERKAUF` or `AUSSERHAUSVERKAUF`, and storno maps
                // to `POSITIONSSTORNO` or `UNDEFINIERT`.
                return new Bonpos(
                        zKasseId,
                        zErstellung,
                        zNr,
                        bonId,
                        posZeile,
                        Bonpos.gutscheinNr(line.voucherId()),
                        Bonpos.artikeltext(line.text()),
                        Bonpos.posTerminalId(line.sourceCashRegister().slaveId()),
                        Field.gvTyp(businessCase.type()),
                        Field.gvName(businessCase.name()),
                        line.isInHouse() ? Bonpos.Inhaus.INHAUSVERKAUF : Bonpos.Inhaus.AUSSERHAUSVERKAUF,
                        line.isStorno() ? Bonpos.PStorno.POSITIONSSTORNO : Bonpos.PStorno.UNDEFINIERT,
                        StammAgenturen.agenturId(businessCase.purchaserAgencyId()),
                        Bonpos.artNr(item.number()),
                        Bonpos.gtin(item.gtin()),
                        Bonpos.warengrId(item.groupId()),
                        Bonpos.warengr(item.groupName()),
                        Bonpos.menge(item.quantity()),
                        Bonpos.faktor(item.quantityFactor()),
                        Bonpos.einheit(item.quantityMeasure()),
                        Bonpos.stkBr(item.pricePerUnit())
                );
            }

            // Price breakdown rows for the line, one per VAT id in each of three groups, typed
            // `GRUNDPREIS`, `RABATT` or `ZUSCHLAG`.
            @Override
            public Stream<@NonNull BonposPreisfindung> bonposPreisfindung() {
                // `Stream.of(...).flatMap(identity)` concatenates the three streams in fixed
                // order: base prices first, then discounts, then surcharges. For example, one base
                // amount, no discounts and two surcharges give three rows: `GRUNDPREIS`,
                // `ZUSCHLAG`, `ZUSCHLAG`.
                return Stream.of(
                        line.baseAmountsPerVatId()
                                .map(baseAmount -> new BonposPreisfindung(
                                        zKasseId,
                                        zErstellung,
                                        zNr,
                                        bonId,
                                        posZeile,
                                        BonposPreisfindung.Typ.GRUNDPREIS,
                                        StammUSt.ustSchluessel(baseAmount.id()),
                                        BonposPreisfindung.pfBrutto(baseAmount.inclVat()),
                                        BonposPreisfindung.pfNetto(baseAmount.exclVat()),
                                        BonposPreisfindung.pfUst(baseAmount.vat())
                                )),
                        line.discountsPerVatId()
                                .map(discount -> new BonposPreisfindung(
                                        zKasseId,
                                        zErstellung,
                                        zNr,
                                        bonId,
                                        posZeile,
                                        BonposPreisfindung.Typ.RABATT,
                                        StammUSt.ustSchluessel(discount.id()),
                                        BonposPreisfindung.pfBrutto(discount.inclVat()),
                                        BonposPreisfindung.pfNetto(discount.exclVat()),
                                        BonposPreisfindung.pfUst(discount.vat())
                                )),
                        line.extraAmountsPerVatId()
                                .map(extraAmount -> new BonposPreisfindung(
                                        zKasseId,
                                        zErstellung,
                                        zNr,
                                        bonId,
                                        posZeile,
                                        BonposPreisfindung.Typ.ZUSCHLAG,
                                        StammUSt.ustSchluessel(extraAmount.id()),
                                        BonposPreisfindung.pfBrutto(extraAmount.inclVat()),
                                        BonposPreisfindung.pfNetto(extraAmount.exclVat()),
                                        BonposPreisfindung.pfUst(extraAmount.vat())
                                ))
                ).flatMap(Function.identity());
            }

            // One VAT row per VAT id on the line's business case. Which of gross, net and tax are
            // filled depends on the runtime class of the amount.
            @Override
            public Stream<@NonNull BonposUSt> bonposUst() {
                // An `ExclAmountPerVatId` leaves gross empty and fills net and tax. An
                // `InclAmountPerVatId` fills only gross and leaves net and tax empty. Any other
                // amount type fills all three. For example, an incl-only amount yields gross
                // present with net and tax both empty.
                return businessCase.amountsPerVatId()
                        .map(amountPerVatId -> new BonposUSt(
                                zKasseId,
                                zErstellung,
                                zNr,
                                bonId,
                                posZeile,
                                StammUSt.ustSchluessel(amountPerVatId.id()),
                                amountPerVatId instanceof CashPointClosing.ExclAmountPerVatId ? BonposUSt.posBrutto(Optional.empty()) : BonposUSt.posBrutto(Optional.of(amountPerVatId.inclVat())),
                                amountPerVatId instanceof CashPointClosing.InclAmountPerVatId ? BonposUSt.posNetto(Optional.empty()) : BonposUSt.posNetto(Optional.of(amountPerVatId.exclVat())),
                                amountPerVatId instanceof CashPointClosing.InclAmountPerVatId ? BonposUSt.posUst(Optional.empty()) : BonposUSt.posUst(Optional.of(amountPerVatId.vat()))
                        ));
            }

            // One additional-info row per sub-item of the line, such as a component of a combined
            // article. Each carries its own article data and base price split by VAT.
            @Override
            public Stream<@NonNull BonposZusatzinfo> bonposZusatzinfo() {
                return line.subItems()
                        .map(subItem -> {
                            // Each sub-item has exactly one per-VAT amount here. Its id and its
                            // gross, net and tax values fill the last four fields of the row.
                            var amountPerVatId = subItem.amountPerVatId();
                            return new BonposZusatzinfo(
                                    zKasseId,
                                    zErstellung,
                                    zNr,
                                    bonId,
                                    posZeile,
                                    BonposZusatzinfo.ziArtNr(subItem.number()),
                                    BonposZusatzinfo.ziGtin(subItem.gtin()),
                                    BonposZusatzinfo.ziName(subItem.name()),
                                    BonposZusatzinfo.ziWarengrId(subItem.groupId()),
                                    BonposZusatzinfo.ziWarengr(subItem.groupName()),
                                    BonposZusatzinfo.ziMenge(subItem.quantity()),
                                    BonposZusatzinfo.ziFaktor(subItem.quantityFactor()),
                                    BonposZusatzinfo.ziEinheit(subItem.quantityMeasure()),
                                    BonposZusatzinfo.ziUstSchluessel(amountPerVatId.id()),
                                    BonposZusatzinfo.ziBasispreisBrutto(amountPerVatId.inclVat()),
                                    BonposZusatzinfo.ziBasispreisNetto(amountPerVatId.exclVat()),
                                    BonposZusatzinfo.ziBasispreisUst(amountPerVatId.vat())
                            );
                        });
            }

            // Line-level references. There is at most one external invoice row and at most one
            // referenced transaction row, because both sources are `Optional` and turned into
            // streams.
            @Override
            public Stream<@NonNull BonReferenzen> bonReferenzen() {
                // Concatenates the two optional references, invoice first. A line with both yields
                // two rows, and a line with neither yields none. The external invoice fills only
                // the referenced receipt id. The transaction reference also fills date, cash
                // register id and Z number, pointing at a receipt in another closing.
                return Stream.of(
                        line.externalInvoiceNumber()
                                .map(number -> new BonReferenzen(
                                        zKasseId,
                                        zErstellung,
                                        zNr,
                                        bonId,
                                        posZeile,
                                        BonReferenzen.RefTyp.EXTERNE_RECHNUNG,
                                        BonReferenzen.refName(""),
                                        BonReferenzen.refDatum(Optional.empty()),
                                        BonReferenzen.refZKasseId(""),
                                        BonReferenzen.refZNr(Optional.empty()),
                                        BonReferenzen.refBonId(number)
                                )).stream(),
                        line.referencedTransaction()
                                .map(ref -> new BonReferenzen(
                                        zKasseId,
                                        zErstellung,
                                        zNr,
                                        bonId,
                                        posZeile,
                                        BonReferenzen.RefTyp.TRANSAKTION,
                                        BonReferenzen.refName(""),
                                        BonReferenzen.refDatum(Optional.of(ref.date())),
                                        BonReferenzen.refZKasseId(ref.cashRegisterId()),
                                        BonReferenzen.refZNr(Optional.of(ref.cashPointClosingId())),
                                        BonReferenzen.refBonId(ref.sequenceNumber())
                                )).stream()
                ).flatMap(Function.identity());
            }
        };
    }

    /**
     * Builds the closing module from the cash statement: per-business-case VAT totals, cash totals
     * per currency and totals per payment type. These rows use the three-part closing key only,
     * with no receipt id.
     */
    private DsfinvkExport.Kassenabschlussmodul toKassenabschlussmodul(
            final Field.ZNr zNr,
            final Field.ZKasseId zKasseId,
            final Field.ZErstellung zErstellung,
            final CashPointClosing.CashStatement cashStatement,
            final CashPointClosing.CashStatement.Payment cashStatementPayment
    ) {
        // As with the receipt modules, each accessor computes its rows on each call from the
        // captured cash statement.
        return new DsfinvkExport.Kassenabschlussmodul() {
            @Override
            public Stream<@NonNull ZGvTyp> zGvTyp() {
                // `flatMap` yields one row per combination of business case and VAT id. For
                // example, two business cases with three and one VAT amounts give four rows, each
                // repeating its case's type, name and agency id.
                return cashStatement.businessCases()
                        .flatMap(businessCase -> businessCase.amountsPerVatId()
                                .map(amountPerVatId -> new ZGvTyp(
                                        zKasseId,
                                        zErstellung,
                                        zNr,
                                        Field.gvTyp(businessCase.type()),
                                        Field.gvName(businessCase.name()),
                                        StammAgenturen.agenturId(businessCase.purchaserAgencyId()),
                                        StammUSt.ustSchluessel(amountPerVatId.id()),
                                        ZGvTyp.zUmsBrutto(amountPerVatId.inclVat()),
                                        ZGvTyp.zUmsNetto(amountPerVatId.exclVat()),
                                        ZGvTyp.zUst(amountPerVatId.vat())
                                ))
                        );
            }

            // One row per currency in the cash amounts, so a closing with euros and one foreign
            // currency yields two rows.
            @Override
            public Stream<@NonNull ZWaehrungen> zWaehrungen() {
                return cashStatementPayment.cashAmountsByCurrency()
                        .map(cashAmountByCurrency -> new ZWaehrungen(
                                zKasseId,
                                zErstellung,
                                zNr,
                                ZWaehrungen.zahlartWaeh(cashAmountByCurrency.currencyCode()),
                                ZWaehrungen.zahlartBetragWaeh(cashAmountByCurrency.amount())
                        ));
            }

            // One row per payment type in the statement. Type and name use the same factories as
            // the receipt-level payment rows, so totals can be matched to their receipts.
            @Override
            public Stream<@NonNull ZZahlart> zZahlart() {
                return cashStatementPayment.paymentTypes()
                        .map(paymentType -> new ZZahlart(
                                zKasseId,
                                zErstellung,
                                zNr,
                                Field.zahlartTyp(paymentType.type()),
                                ZZahlart.zahlartName(paymentType.name()),
                                ZZahlart.zZahlartBetrag(paymentType.amount())
                        ));
            }
        };
    }

    /**
     * Builds the master data module. Three single rows (closing, location, cash register) are
     * constructed immediately. The list-valued parts (agencies, terminals, TSE modules, VAT rates)
     * are mapped on each call.
     */
    private DsfinvkExport.Stammdatenmodul toStammdatenmodul(
            final Field.ZNr zNr,
            final Field.ZKasseId zKasseId,
            final Field.ZErstellung zErstellung,
            final CashPointClosing cashPointClosing,
            final CashPointClosing.Head head,
            final CashPointClosing.CashStatement.Payment cashStatementPayment,
            final CashPointClosing.Company company,
            final CashPointClosing.Company.Location location,
            final CashPointClosing.Company.Location.CashRegister cashRegister
    ) {
        // The closing row takes the company's name, address, tax number and VAT id. It also takes
        // the business date, the taxonomy version and the first and last sequence numbers covered
        // by the closing.
        var companyAddress = company.address();
        // The start and end ids come from sequence numbers, like the receipt ids. Together they
        // describe the range of receipts in this closing. The payment totals come from the same
        // payment object that feeds the closing module.
        final var abschluss = new StammAbschluss(
                zKasseId,
                zErstellung,
                zNr,
                StammAbschluss.zBuchungstag(head.businessDate()),
                StammAbschluss.taxonomieVersion(cashPointClosing.taxonomyVersion()),
                StammAbschluss.zStartId(head.startSequenceNumber()),
                StammAbschluss.zEndeId(head.endSequenceNumber()),
                StammAbschluss.name(company.name()),
                StammAbschluss.strasse(companyAddress.street()),
                StammAbschluss.plz(companyAddress.postalCode()),
                StammAbschluss.ort(companyAddress.city()),
                StammAbschluss.land(companyAddress.countryCode()),
                StammAbschluss.stnr(company.taxNumber()),
                StammAbschluss.ustid(company.vatIdNumber()),
                StammAbschluss.zSeZahlungen(cashStatementPayment.fullAmount()),
                StammAbschluss.zSeBarzahlungen(cashStatementPayment.cashAmount())
        );
        // The location row describes the site where the cash register stands, with its own address
        // and VAT id, separate from the company address above.
        var locationAddress = location.address();
        final var ort = new StammOrte(
                zKasseId,
                zErstellung,
                zNr,
                StammOrte.locName(location.name()),
                StammOrte.locStrasse(locationAddress.street()),
                StammOrte.locPlz(locationAddress.postalCode()),
                StammOrte.locOrt(locationAddress.city()),
                StammOrte.locLand(locationAddress.countryCode()),
                StammOrte.locUstid(location.vatIdNumber())
        );
        final var cashRegisterSoftware = cashRegister.software();
        // The last field is a two-way choice. A true `isUmsatzSteuernichtErmittelbar` maps to
        // `UMSATZSTEUER_NICHT_ERMITTELBAR`, and false maps to `UNDEFINIERT`.
        final var kassen = new StammKassen(
                zKasseId,
                zErstellung,
                zNr,
                StammKassen.kasseBrand(cashRegister.brand()),
                StammKassen.kasseModell(cashRegister.model()),
                StammKassen.kasseSeriennr(cashRegister.serialNumber()),
                StammKassen.kasseSwBrand(cashRegisterSoftware.brand()),
                StammKassen.kasseSwVersion(cashRegisterSoftware.version()),
                StammKassen.kasseBasiswaehCode(cashRegister.baseCurrencyCode()),
                cashRegister.isUmsatzSteuernichtErmittelbar() ? StammKassen.KeineUstZuordnung.UMSATZSTEUER_NICHT_ERMITTELBAR : StammKassen.KeineUstZuordnung.UNDEFINIERT
        );
        // The three prebuilt rows are returned as the same instances on every call. The stream
        // accessors map their source collections anew on each call.
        return new DsfinvkExport.Stammdatenmodul() {
            @Override
            public StammAbschluss stammAbschluss() {
                return abschluss;
            }

            // One row per purchaser agency known to the cash register. The id uses
            // `StammAgenturen.agenturId`, the factory used for position and closing rows, so those
            // rows refer to these entries.
            @Override
            public Stream<@NonNull StammAgenturen> stammAgenturen() {
                return cashRegister.purchaserAgencies()
                        .map(purchaserAgency -> {
                            var address = purchaserAgency.address();
                            return new StammAgenturen(
                                    zKasseId,
                                    zErstellung,
                                    zNr,
                                    StammAgenturen.agenturId(purchaserAgency.id()),
                                    StammAgenturen.agenturName(purchaserAgency.name()),
                                    StammAgenturen.agenturStrasse(address.street()),
                                    StammAgenturen.agenturPlz(address.postalCode()),
                                    StammAgenturen.agenturOrt(address.city()),
                                    StammAgenturen.agenturLand(address.countryCode()),
                                    StammAgenturen.agenturStnr(purchaserAgency.taxNumber()),
                                    StammAgenturen.agenturUstid(purchaserAgency.vatIdNumber())
                            );
                        });
            }

            // Returns the register row built when the module was created, unchanged on every call.
            @Override
            public StammKassen stammKasse() {
                return kassen;
            }

            // Returns the location row built when the module was created, unchanged on every call.
            @Override
            public StammOrte stammOrt() {
                return ort;
            }

            // One row per terminal (slave) of the cash register. The terminal id uses the factory
            // the receipt header and positions use, so their terminal references resolve here.
            @Override
            public Stream<@NonNull StammTerminals> stammTerminals() {
                return cashRegister.slaves()
                        .map(slave -> {
                            final var software = slave.software();
                            return new StammTerminals(
                                    zKasseId,
                                    zErstellung,
                                    zNr,
                                    StammTerminals.terminalId(slave.slaveId()),
                                    StammTerminals.terminalBrand(slave.brand()),
                                    StammTerminals.terminalModell(slave.model()),
                                    StammTerminals.terminalSeriennr(slave.serialNumber()),
                                    StammTerminals.terminalSwBrand(software.brand()),
                                    StammTerminals.terminalSwVersion(software.version())
                            );
                        });
            }

            // One row per TSE module of the closing, including signature algorithm, log time
            // format, process data encoding, public key and encoded certificate. The id uses the
            // factory that the TSE transaction rows use.
            @Override
            public Stream<@NonNull StammTse> stammTse() {
                return cashPointClosing.securityTseModules()
                        .map(module -> {
                            var certificate = module.certificate();
                            return new StammTse(
                                    zKasseId,
                                    zErstellung,
                                    zNr,
                                    StammTse.tseId(module.id()),
                                    StammTse.tseSerial(module.serialNumber()),
                                    StammTse.tseSigAlgo(module.signaturAlgorithm()),
                                    StammTse.tseZeitformat(module.logTimeFormat()),
                                    StammTse.tsePdEncoding(module.processDataEncoding()),
                                    StammTse.tsePublicKey(certificate.publicKey()),
                                    StammTse.tseZertifikat(certificate.encoded())
                            );
                        });
            }

            // One row per VAT definition of the cash register, with percentage and description.
            // The key from `StammUSt.ustSchluessel` is the value every VAT-bearing row in the
            // other modules refers to.
            @Override
            public Stream<@NonNull StammUSt> stammUst() {
                return cashRegister.vatDefinitions()
                        .map(vatDefinition -> new StammUSt(
                                zKasseId,
                                zErstellung,
                                zNr,
                                StammUSt.ustSchluessel(vatDefinition.id()),
                                StammUSt.ustSatz(vatDefinition.percentage()),
                                StammUSt.ustBeschr(vatDefinition.description())
                        ));
            }
        };
    }
}
