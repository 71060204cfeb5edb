/*
 * Builds and holds order process data as one string of order lines. Each Bestellposition
 * normalises its quantity and price through ProcessData, renders itself as quantity, quoted
 * description and price joined by semicolons, and can be merged with another line that has the
 * same description and price. The merged() collector sums the quantities of such lines, and of()
 * joins the rendered lines with carriage returns into daten. fromString keeps a given string as it
 * is.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Quoting;

import org.jspecify.annotations.NonNull;

public record BestellungV1Data(String daten) implements ProcessData {
    /**
     * Order item, formatted as {@code [Menge];[Bezeichnung];[Bruttopreis]} with a quoted description.
     */
    public record Bestellposition(BigDecimal menge,
                                  String bezeichnung,
                                  BigDecimal preis) implements Serializable {
        /**
         * Because the price is cut to two decimals here, MergeKey equality treats 1.5 and 1.50 as
         * the same price, even though BigDecimal.equals is scale-sensitive. A price of 1.999
         * becomes 1.99.
         */
        public Bestellposition {
            menge = ProcessData.unifyQuantity(menge);
            Objects.requireNonNull(bezeichnung);
            preis = ProcessData.unifyMoney(preis);
        }
        public boolean mergable(Bestellposition other) {
            return mergeKey().equals(other.mergeKey());
        }
        /**
         * Keeps this line's description and price and adds the quantities, e.g. 2 plus 0.5 gives
         * 2.5. The other line's description and price are ignored, so callers should check
         * mergable first.
         */
        public Bestellposition merge(Bestellposition other) {
            return new Bestellposition(menge.add(other.menge), bezeichnung, preis);
        }
        public Object mergeKey() {
            return new MergeKey(bezeichnung, preis);
        }
        @Override
        public String toString() { // TODO separators / quoting!
            return Stream.of(menge, Quoting.quoting('"').apply(bezeichnung), preis)
                    .map(Object::toString)
                    .collect(Collectors.joining(";"));
        }
        public static Bestellposition of(BigDecimal menge, String bezeichnung, BigDecimal preis) {
            return new Bestellposition(ProcessData.unifyQuantity(menge), Objects.requireNonNull(bezeichnung), ProcessData.unifyMoney(preis));
        }
        /**
         * Grouping key that is equal only when the description and the two-decimal price both
         * match, so the quantity plays no part.
         */
        private record MergeKey(String bezeichnung, BigDecimal preis) {
            public MergeKey {
                Objects.requireNonNull(bezeichnung);
                preis = ProcessData.unifyMoney(preis);
            }
            @Override
            public String toString() {
                return Quoting.quoting('"').apply(bezeichnung) + ";" + preis;
            }
        }
    }
    public BestellungV1Data {
        Objects.requireNonNull(daten);
    }
    @Override
    public <T> T mapByType(TypeMapping<T> mapping) {
        return mapping.mapBestellungV1(this);
    }
    @Override
    public String toString() {
        return daten;
    }
    /**
     * Lines are joined with a carriage return and no trailing separator. An empty collection
     * yields an empty daten string.
     */
    private BestellungV1Data(Collection<@NonNull Bestellposition> bestellpositionen) {
        this(bestellpositionen.stream().map(Bestellposition::toString).collect(Collectors.joining("\r")));
    }
    public static Collection<@NonNull Bestellposition> bestellpositionen(@NonNull Bestellposition... items) {
        return List.of(items);
    }
    public static BestellungV1Data fromString(String str) {
        return new BestellungV1Data(Objects.requireNonNull(str));
    }
    /**
     * A {@link Bestellposition} {@link Collector} merging similar items.
     */
    public static Collector<@NonNull Bestellposition, ?, @NonNull Collection<@NonNull Bestellposition>> merged() {
        // toMap groups by MergeKey and folds equal keys with merge. The result is the map's
        // values, so the line order is not tied to the input order.
        return Collectors.collectingAndThen(
                Collectors.toMap(
                        Bestellposition::mergeKey,
                        Function.identity(),
                        Bestellposition::merge
                ),
                map -> map.values()
        );
    }
    public static BestellungV1Data of(Collection<@NonNull Bestellposition> bestellpositionen) {
        return new BestellungV1Data(bestellpositionen);
    }
    public static Bestellposition position(BigDecimal menge, String bezeichnung, BigDecimal preis) {
        return Bestellposition.of(menge, bezeichnung, preis);
    }
}
