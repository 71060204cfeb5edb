package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import static java.util.Objects.requireNonNull;

import java.math.BigDecimal;
import java.util.List;

import net.selsania.korona.pos.fiskus.de.dsfinvk.CurrencyCode;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ZahlartTyp;

import org.jspecify.annotations.NonNull;

/**
 * Zahlarten sind verschiedene Möglichkeiten, die Summe eines Vorgangs zu begleichen, nicht zu verwechseln mit den
 * Zahlwegen. Zahlwege sind Einzelzahlungen innerhalb einer Zahlart, also z.B. Geldkarte, Kreditkarte, Scheck, Karten
 * und Barauszahlungen. Zahlart ist der Überbegriff, kann also beispielsweise Geldkarten abweichend von den baren
 * Zahlungen sein oder die traditionellen Zahlarten Bar, EC, Kredit. Zahlarten und Zahlwege sind miteinander
 * kombinierbar und so sind Mehrfachzahlungen je Bon (Misch-Zahlungen) möglich. Mehrere Zahlwege in einer Zahlart
 * müssen aufsummiert werden und je Transaktion je unterschiedlichen Währungscode darstellen.
 */
public record BonkopfZahlarten(List<@NonNull Field<?>> fields) implements Einzelaufzeichnung {

    /**
     * Betrag in Basiswährung
     */
    public record BasiswaehBetrag(BigDecimal value) implements Field<@NonNull BigDecimal> {
        /**
         * Both amount fields pass 2 to FieldDefinition.number. For one payment they differ only by
         * currency: the ZAHLWAEH_BETRAG in the ZAHLWAEH_CODE currency, and the same payment
         * converted here into the base currency.
         */
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("BASISWAEH_BETRAG", 2);

        public BasiswaehBetrag {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public static BasiswaehBetrag basiswaehBetrag(BigDecimal value) {
        return new BasiswaehBetrag(value);
    }

    /**
     * Betrag in Zahlungswährung
     */
    public record ZahlwaehBetrag(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("ZAHLWAEH_BETRAG", 2);

        public ZahlwaehBetrag {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public static ZahlwaehBetrag zahlwaehBetrag(BigDecimal value) {
        return new ZahlwaehBetrag(value);
    }

    /**
     * Währungscode der Zahlungswährung
     */
    public record ZahlwaehCode(CurrencyCode value) implements Field<@NonNull CurrencyCode> {
        /**
         * The currency comes from CurrencyCode rather than free text, so only values of that type
         * can be stored.
         */
        static final FieldDefinition<@NonNull CurrencyCode> DEFINITION = FieldDefinition.currencyCode("ZAHLWAEH_CODE");

        public ZahlwaehCode {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull CurrencyCode> definition() {
            return DEFINITION;
        }
    }

    public static ZahlwaehCode zahlwaehCode(CurrencyCode value) {
        return new ZahlwaehCode(value);
    }

    /**
     * Neutral record: payment type KEINE, an empty payment name, EUR as the payment currency and
     * both amounts zero.
     */
    static final BonkopfZahlarten IDENTITY = new BonkopfZahlarten(
            Field.ZKasseId.IDENTITY,
            Field.ZErstellung.IDENTITY,
            Field.ZNr.IDENTITY,
            BonId.IDENTITY,
            Field.zahlartTyp(ZahlartTyp.KEINE),
            ZZahlart.ZahlartName.EMPTY,
            zahlwaehCode(CurrencyCode.EUR),
            zahlwaehBetrag(BigDecimal.ZERO),
            basiswaehBetrag(BigDecimal.ZERO)
    );

    public BonkopfZahlarten(
            Field.ZKasseId zKasseId,
            Field.ZErstellung zErstellung,
            Field.ZNr zNr,
            BonId bonId,
            Field.ZahlartTypField zahlartTyp,
            ZZahlart.ZahlartName zahlartName,
            ZahlwaehCode zahlwaehCode,
            ZahlwaehBetrag zahlwaehBetrag,
            BasiswaehBetrag basiswaehBetrag
    ) {
        // List.of rejects null arguments. The order is the key fields, then payment type and name,
        // then currency, then the payment-currency amount, then the base-currency amount.
        // ZAHLWAEH_BETRAG comes before BASISWAEH_BETRAG, the reverse of the order the records are
        // declared in above.
        this(List.of(
                zKasseId,
                zErstellung,
                zNr,
                bonId,
                zahlartTyp,
                zahlartName,
                zahlwaehCode,
                zahlwaehBetrag,
                basiswaehBetrag
        ));
    }

}
