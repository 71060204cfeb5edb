/*
 * Builds and holds receipt process data as one string of three parts joined by carets: the
 * transaction type, the gross turnover per tax rate, and the payments. Turnovers are summed per
 * Steuersatz and always written for all five rates in a fixed order, with a missing rate shown as
 * 0.00. Payments are summed per payment kind and currency; sums of zero are dropped, and the rest
 * are written in kind-then-currency order with EUR first. All amounts pass through
 * ProcessData.unifyMoney, so each is cut to two decimals. fromString keeps a given string
 * unchanged.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.BonTyp;
import net.selsania.korona.pos.fiskus.de.dsfinvk.CurrencyCode;

import org.jspecify.annotations.NonNull;

public record KassenbelegV1Data(String daten) implements ProcessData {
    /**
     * Payment kind. toString gives the text written into the payments part, and orderIndex fixes
     * the order there, with cash before non-cash.
     */
    public enum Zahlungsart {
        BAR("Bar", 0),
        UNBAR("Unbar", 1),
        ;
        private final String value;
        private final int orderIndex;
        Zahlungsart(String value, int orderIndex) {
            this.value = value;
            this.orderIndex = orderIndex;
        }
        @Override
        public String toString() {
            return value;
        }
        int orderIndex() {
            return orderIndex;
        }
        /**
         * Compares by orderIndex rather than by declaration order, so the order stays the same if
         * constants are reordered.
         */
        public static final Comparator<@NonNull Zahlungsart> ORDER = Comparator.comparingInt(Zahlungsart::orderIndex);
        public Zahlung zahlungOf(BigDecimal betrag, CurrencyCode waehrung) {
            return new Zahlung(betrag, this, waehrung);
        }
    }
    /**
     * One payment amount. toString gives the amount, a colon, then the key, e.g. 10.00:Bar for
     * euros; a non-EUR currency adds a further colon and the currency's string form.
     */
    public record Zahlung(BigDecimal betrag, Zahlungsart zahlungsart, CurrencyCode waehrung) implements Serializable {
        public Zahlung {
            betrag = ProcessData.unifyMoney(betrag);
            Objects.requireNonNull(zahlungsart);
            Objects.requireNonNull(waehrung);
        }
        ZahlungKey key() {
            return new ZahlungKey(zahlungsart, waehrung);
        }
        @Override
        public String toString() {
            return betrag + ":" + key();
        }
        /**
         * Rebuilds a payment from a summed map entry; Zahlungen.stream uses it to turn its sorted
         * entries back into payments.
         */
        Zahlung(Map.Entry<@NonNull ZahlungKey, @NonNull BigDecimal> entry) {
            this(entry.getKey(), entry.getValue());
        }
        Zahlung(ZahlungKey key, BigDecimal value) {
            this(value, key.zahlungsart, key.waehrung);
        }
    }
    /**
     * Key for summing payments: one sum per payment kind and currency. Its compareTo drives the
     * order of the payments part.
     */
    private record ZahlungKey(Zahlungsart zahlungsart, CurrencyCode waehrung) implements Comparable<@NonNull ZahlungKey>, Serializable {
        public ZahlungKey {
            Objects.requireNonNull(zahlungsart);
            Objects.requireNonNull(waehrung);
        }
        @Override
        public int compareTo(ZahlungKey other) {
            return ORDER.compare(this, other);
        }
        @Override
        public String toString() {
            // currencies other than EUR are appended as suffix, separated by a colon
            return zahlungsart + (waehrung.equals(CurrencyCode.EUR) ? "" : ":" + waehrung);
        }
        /**
         * EUR sorts before every other currency, and two non-EUR codes fall back to their natural
         * order. For example, EUR against any other code gives -1, and EUR against EUR gives 0.
         */
        private static final Comparator<@NonNull CurrencyCode> EURO_FIRST_ORDER = (a, b) ->
                a.equals(CurrencyCode.EUR) ? b.equals(CurrencyCode.EUR) ? 0 : -1 : b.equals(CurrencyCode.EUR) ? 1 : a.compareTo(b);
        /**
         * Payment kind decides first (Bar before Unbar), then currency with EUR first. For
         * example, Bar EUR, Bar non-EUR, Unbar EUR is the sorted sequence.
         */
        private static final Comparator<@NonNull ZahlungKey> ORDER =
                Comparator.comparing(ZahlungKey::zahlungsart, Zahlungsart.ORDER)
                        .thenComparing(ZahlungKey::waehrung, EURO_FIRST_ORDER);
    }
    public static Zahlung bar(BigDecimal betrag, CurrencyCode waehrung) {
        return Zahlungsart.BAR.zahlungOf(betrag, waehrung);
    }
    public static List<@NonNull Zahlung> zahlungen(@NonNull Zahlung... items) {
        return List.of(items);
    }
    public static Zahlung unbar(BigDecimal betrag, CurrencyCode waehrung) {
        return Zahlungsart.UNBAR.zahlungOf(betrag, waehrung);
    }
    /**
     * Declaration order differs from output order. orderIndex puts ALLGEMEIN, ERMAESSIGT,
     * DURCHSCHNITT_UEBRIGE_FAELLE, DURCHSCHNITT and NULL in that sequence, and the turnover part
     * follows it.
     */
    public enum Steuersatz {
        ALLGEMEIN(0),
        DURCHSCHNITT(3),
        DURCHSCHNITT_UEBRIGE_FAELLE(2),
        ERMAESSIGT(1),
        NULL(4),
        ;
        private final int orderIndex;
        Steuersatz(int orderIndex) {
            this.orderIndex = orderIndex;
        }
        public BruttoSteuerumsatz bruttoSteuerumsatzOf(BigDecimal betrag) {
            return new BruttoSteuerumsatz(this, betrag);
        }
        int orderIndex() {
            return orderIndex;
        }
        private static final Comparator<@NonNull Steuersatz> ORDER = Comparator.comparingInt(Steuersatz::orderIndex);
        /**
         * Returns the one shared, unmodifiable list built by toList, so callers cannot reorder it.
         */
        static List<@NonNull Steuersatz> ordered() {
            return ORDERED;
        }
        /**
         * ORDER is declared above this field, so it is already set when this list is built during
         * class initialisation. Moving this line above ORDER would sort with a null comparator.
         */
        private static final List<@NonNull Steuersatz> ORDERED = Stream.of(Steuersatz.values())
                .sorted(ORDER)
                .toList();
    }
    /**
     * toString writes only the amount; which rate it belongs to is given by its position in the
     * turnover part.
     */
    public record BruttoSteuerumsatz(Steuersatz steuersatz, BigDecimal betrag) implements Serializable {
        public BruttoSteuerumsatz {
            Objects.requireNonNull(steuersatz);
            betrag = ProcessData.unifyMoney(betrag);
        }
        @Override
        public String toString() {
            return betrag.toString();
        }
        static BruttoSteuerumsatz of(Steuersatz steuersatz, BigDecimal betrag) {
            return new BruttoSteuerumsatz(steuersatz, betrag);
        }
    }
    public static BruttoSteuerumsatz bruttoAllgemein(BigDecimal betrag) {
        return Steuersatz.ALLGEMEIN.bruttoSteuerumsatzOf(betrag);
    }
    public static BruttoSteuerumsatz bruttoDurchschnitt(BigDecimal betrag) {
        return Steuersatz.DURCHSCHNITT.bruttoSteuerumsatzOf(betrag);
    }
    public static BruttoSteuerumsatz bruttoDurchschnittUebrigeFaelle(BigDecimal betrag) {
        return Steuersatz.DURCHSCHNITT_UEBRIGE_FAELLE.bruttoSteuerumsatzOf(betrag);
    }
    public static BruttoSteuerumsatz bruttoErmaessigt(BigDecimal betrag) {
        return Steuersatz.ERMAESSIGT.bruttoSteuerumsatzOf(betrag);
    }
    public static BruttoSteuerumsatz bruttoNullOf(BigDecimal betrag) {
        return Steuersatz.NULL.bruttoSteuerumsatzOf(betrag);
    }
    public static List<@NonNull BruttoSteuerumsatz> umsaetze(@NonNull BruttoSteuerumsatz... items) {
        return List.of(items);
    }
    public KassenbelegV1Data {
        Objects.requireNonNull(daten);
    }
    @Override
    public <T> T mapByType(TypeMapping<T> mapping) {
        return mapping.mapKassenbelegV1(this);
    }
    @Override
    public String toString() {
        return daten;
    }
    /**
     * Joins the three parts with carets; each part's own toString supplies its
     * underscore-separated values.
     */
    private KassenbelegV1Data(BonTyp transaktionstyp, BruttoSteuerumsaetze bruttoSteuerumsaetze, Zahlungen zahlungen) {
        this(String.valueOf(Objects.requireNonNull(transaktionstyp)) + "^" + bruttoSteuerumsaetze + "^" + zahlungen);
    }
    public static KassenbelegV1Data fromString(String str) {
        return new KassenbelegV1Data(Objects.requireNonNull(str));
    }
    /**
     * The lists may hold several entries for the same rate or the same payment key; the collectors
     * add them up, so input order does not matter.
     */
    public static KassenbelegV1Data of(BonTyp transaktionstyp, List<@NonNull BruttoSteuerumsatz> bruttoSteuerumsaetze, List<@NonNull Zahlung> zahlungen) {
        return new KassenbelegV1Data(Objects.requireNonNull(transaktionstyp),
                                     bruttoSteuerumsaetze.stream().collect(BruttoSteuerumsaetze.toBruttoSteuerumsaetze()),
                                     zahlungen.stream().collect(Zahlungen.toZahlungen()));
    }
    /**
     * All five rates come out as 0.00 and the payments part is empty. For a type T the string is
     * T^0.00_0.00_0.00_0.00_0.00^, ending in a caret.
     */
    public static KassenbelegV1Data zeroOf(BonTyp transaktionstyp) {
        return new KassenbelegV1Data(transaktionstyp, BruttoSteuerumsaetze.zero(), Zahlungen.zero());
    }
    /**
     * Sums per tax rate. Map.copyOf makes the map unmodifiable and rejects null keys or values.
     */
    private record BruttoSteuerumsaetze(Map<@NonNull Steuersatz, @NonNull BigDecimal> map) implements Serializable {
        public BruttoSteuerumsaetze {
            map = Map.copyOf(map);
        }
        @Override
        public String toString() {
            // Walks every rate in output order, not just the map's keys, so the part always has
            // five values. A map with only ERMAESSIGT 7.00 gives 0.00_7.00_0.00_0.00_0.00.
            return Steuersatz.ordered()
                    .stream()
                    .map(KassenbelegV1Data.BruttoSteuerumsaetze.this::get)
                    .map(BruttoSteuerumsatz::toString)
                    .collect(Collectors.joining("_"));
        }
        /**
         * True for an empty map as well, since allMatch over no values is true.
         */
        boolean isZero() {
            return map.values().stream().allMatch(value -> value.signum() == 0);
        }
        /**
         * Counts every rate rather than the map entries, matching toString, which writes one value
         * per rate.
         */
        int size() {
            return Steuersatz.values().length;
        }
        private BruttoSteuerumsatz get(Steuersatz steuersatz) {
            // A rate absent from the map reads as ZERO_MONEY (0.00).
            return new BruttoSteuerumsatz(steuersatz, map.getOrDefault(steuersatz, ProcessData.ZERO_MONEY));
        }
        static Collector<@NonNull BruttoSteuerumsatz, ?, @NonNull BruttoSteuerumsaetze> toBruttoSteuerumsaetze() {
            // HashMap::new ensures that prepareMap gets a map it may change. Same-rate amounts are
            // added, e.g. ALLGEMEIN 5.00 and 2.50 give 7.50.
            return Collectors.collectingAndThen(
                    Collectors.toMap(
                            BruttoSteuerumsatz::steuersatz,
                            BruttoSteuerumsatz::betrag,
                            BigDecimal::add,
                            HashMap::new
                    ),
                    BruttoSteuerumsaetze::prepareMap
            );
        }
        static BruttoSteuerumsaetze zero() {
            return ZERO_VALUE;
        }
        private static final BruttoSteuerumsaetze ZERO_VALUE = new BruttoSteuerumsaetze(Map.of());
        /**
         * Passes the map through unchanged; the constructor then copies it into an unmodifiable
         * map.
         */
        private static BruttoSteuerumsaetze prepareMap(Map<@NonNull Steuersatz, @NonNull BigDecimal> modifieableMap) {
            // filter here if necessary
            return new BruttoSteuerumsaetze(modifieableMap);
        }
    }
    /**
     * Sums per payment key. Unlike the turnovers, only the keys present are written, so size is
     * the number of entries.
     */
    private record Zahlungen(Map<@NonNull ZahlungKey, @NonNull BigDecimal> map) implements Serializable {
        public Zahlungen {
            map = Map.copyOf(map);
        }
        @Override
        public String toString() {
            return stream()
                    .map(Zahlung::toString)
                    .collect(Collectors.joining("_"));
        }
        /**
         * True for an empty map as well, since allMatch over no values is true.
         */
        boolean isZero() {
            return map.values().stream().allMatch(value -> value.signum() == 0);
        }
        int size() {
            return map.size();
        }
        /**
         * Sorts the entries by ZahlungKey, so the written order does not depend on map iteration
         * order.
         */
        private Stream<@NonNull Zahlung> stream() {
            return map.entrySet()
                    .stream()
                    .sorted(Map.Entry.comparingByKey())
                    .map(KassenbelegV1Data.Zahlung::new);
        }
        static Collector<@NonNull Zahlung, ?, @NonNull Zahlungen> toZahlungen() {
            // Groups by kind and currency and adds the amounts, e.g. Bar EUR 10.00 and Bar EUR
            // 5.50 give one Bar entry of 15.50.
            return Collectors.collectingAndThen(
                    Collectors.toMap(
                            Zahlung::key,
                            Zahlung::betrag,
                            BigDecimal::add
                    ),
                    Zahlungen::prepareMap
            );
        }
        static Zahlungen zero() {
            return ZERO_VALUE;
        }
        private static final Zahlungen ZERO_VALUE = new Zahlungen(Map.of());
        /**
         * For example, Bar EUR 10.00 plus a refund of Bar EUR -10.00 sums to 0.00, so the payments
         * part is left empty. The constructor then copies what remains.
         */
        private static Zahlungen prepareMap(Map<@NonNull ZahlungKey, @NonNull BigDecimal> modifieableMap) {
            // payments summing up to zero are dropped
            modifieableMap.entrySet().removeIf(entry -> Objects.requireNonNull(entry.getValue()).signum() == 0);
            return new Zahlungen(modifieableMap);
        }
    }
}
