package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

/**
 * 6.2.2 Umsatzsteuerschlüssel
 * <p>Todo: 'BetragUst' + 'UstSatzAktuellerBeleg' erweitern um alle IDs aus 6.2.2. Da der HICCUP-Client
 * 'Generic-UST-IDs', zumindest lokal, unterstützt...
 */
public sealed interface Umsatzsteuerschluessel extends Serializable
        permits Umsatzsteuerschluessel.Defined, Umsatzsteuerschluessel.Generic, Umsatzsteuerschluessel.Custom {

    /**
     * Default Value
     */
    Umsatzsteuerschluessel DEFAULT = Defined.ALLGEMEINER_STEUERSATZ;

    /**
     * Gibt die ID zurück, wie sie in einem DSFinV-K-Export benutzt wird.
     *
     * @return Id
     */
    int toId();

    // Static Factories ================================================================================================

    /**
     * ID to {@link Umsatzsteuerschluessel}
     *
     * @param id
     * @return UST
     */
    static Umsatzsteuerschluessel fromId(int id) {
        // IDs from 1000 upward always become Custom, even if a Defined entry had the same id.
        // Below that, a Defined match wins and any other id, including a negative one, becomes
        // Generic.
        if(id >= 1_000) {
            return new Custom(id);
        }

        // The identity map widens Optional<Defined> to Optional<Umsatzsteuerschluessel>, so
        // orElseGet can supply a Generic.
        return Defined.fromId(id)
                .<Umsatzsteuerschluessel>map(Function.identity())
                .orElseGet(() -> new Generic(id));
    }

    // Rförd Interface =================================================================================================

    /**
     * Prozentsätze von UST-IDs
     */
    enum Defined implements Umsatzsteuerschluessel {

        /**
         * Entries built with the id alone carry no percentage, so percentage() is empty for them.
         * The constants are not in id order; lookups scan for the field value, so declaration
         * order only decides which entry findFirst returns when percentages repeat.
         */
        ALLGEMEINER_STEUERSATZ(1),
        DURCHSCHNITTSATZ(4),
        DURCHSCHNITTSATZ_UEBRIGE_FAELLE(3),
        ERMAESSIGTER_STEUERSATZ(2),
        ERMAESSIGTER_STEUERSATZ_0(8),

        /* Historische Werte */
        HISTORISCHER_ALLGEMEINER_STEUERSATZ_16(21, 1_600, LocalDate.of(2021, 1, 1)),
        /**
         * The percentage is given in hundredths: 1_900 becomes 19.00 and 1_070 becomes 10.70. Any
         * date other than LocalDate.MAX makes the entry historical.
         */
        HISTORISCHER_ALLGEMEINER_STEUERSATZ_19(11, 1_900, LocalDate.of(2020, 7, 1)),
        HISTORISCHER_ERMAESSIGTER_STEUERSATZ_10_7(13, 1_070, LocalDate.of(2022, 1, 1)),
        HISTORISCHER_ERMAESSIGTER_STEUERSATZ_5(22, 500, LocalDate.of(2021, 1, 1)),
        HISTORISCHER_ERMAESSIGTER_STEUERSATZ_7(12, 700, LocalDate.of(2020, 7, 1)),
        HISTORISCHER_ERMAESSIGTER_STEUERSATZ_8_4(43, 840, LocalDate.of(2025, 1, 1)),
        HISTORISCHER_ERMAESSIGTER_STEUERSATZ_9(33, 900, LocalDate.of(2024,12, 6)),
        HISTORISCHER_ERMAESSIGTER_STEUERSATZ_9_5(23, 950, LocalDate.of(2023, 1, 1)),

        /**
         * These entries have hasPercentage true with a zero rate. findByPecentage(0, false)
         * returns NICHT_STEUERBAR, the first of them in declaration order.
         */
        NICHT_STEUERBAR(5, 0),
        UMSATZSTEUER_NICHT_ERMITTELBAR(7, 0),
        UMSATZSTEUERFREI(6, 0),
        ;

        // Fields ------------------------------------------------------------------------------------------------------

        private final boolean hasPercentage;
        private final int id;
        private final LocalDate valitFrom;
        private final BigDecimal percentage;

        // Creation ----------------------------------------------------------------------------------------------------

        Defined(int id) {
            this.id = id;
            // LocalDate.MAX marks a current entry; isHistorical depends on this value.
            this.valitFrom = LocalDate.MAX;
            this.percentage = BigDecimal.ZERO;
            this.hasPercentage = false;
        }

        Defined(int id, long percentage) {
            this.id = id;
            this.valitFrom = LocalDate.MAX;
            // Zero stays BigDecimal.ZERO with scale 0, not 0.00. The compareTo lookup in
            // findByPecentage ignores scale; equals would not.
            this.percentage = percentage == 0 ? BigDecimal.ZERO : BigDecimal.valueOf(percentage, 2);
            this.hasPercentage = true;
        }

        Defined(int id, long percentage, LocalDate validFrom) {
            this.id = id;
            this.percentage = percentage == 0 ? BigDecimal.ZERO : BigDecimal.valueOf(percentage, 2);
            this.valitFrom = validFrom;
            this.hasPercentage = true;
        }

        // Getters -----------------------------------------------------------------------------------------------------

        /**
         * @return true, wenn mit einem Prozentsatz assoziiert.
         */
        public boolean hasPercentage() {
            return hasPercentage;
        }

        /**
         * @return true, wenn durch neueres {@link Defined UST-ID} ersetzt.
         */
        public boolean isHistorical() {
            // Only the presence of a real date counts. The date is never compared with today.
            return !valitFrom.equals(LocalDate.MAX);
        }

        /**
         * @return Mehrwertsteuersatz (wenn vorhanden. Bspw. nicht mit Durchschnittssatz assoziiert)
         */
        public Optional<BigDecimal> percentage() {
            // The result is empty rather than zero, so that "no rate" stays distinct from a 0 %
            // rate.
            return hasPercentage ? Optional.of(this.percentage) : Optional.empty();
        }

        // Rförd Umsatzsteuerschluessel --------------------------------------------------------------------------------

        @Override
        public int toId() {
            return this.id;
        }

        @Override
        public String toString() {
            // The bare numeric id, as written to the export.
            return String.valueOf(this.id);
        }

        // Static Factories --------------------------------------------------------------------------------------------

        /**
         * Falls durch eine vorhandene vom übergebenen Prozentsatz assoziiert wird.
         *
         * <b>Zu entfernen, sobald Generic-mit-Prozentsatz-IDs auch in Spec für DV aufgenommen werden.</b>
         *
         * @param pecentage Prozentsatz
         * @param historical Lediglich historische?
         * @return Ust, wenn mit {@code percentage} assoziiert
         */
        @Deprecated(forRemoval = true)
        public static Optional<@NonNull Defined> findByPecentage(BigDecimal pecentage, boolean historical) {
            // compareTo makes 19 and 19.00 match. Each entry counts as either historical or
            // current, never both.
            return Stream.of(Defined.values())
                    .filter(Defined::hasPercentage)
                    .filter(def -> def.isHistorical() == historical)
                    .filter(value -> value.percentage.compareTo(pecentage) == 0)
                    .findFirst();
        }


        /**
         * @param id
         * @return UST
         */
        static Optional<@NonNull Defined> fromId(int id) {
            // A linear scan; an unknown id gives an empty Optional.
            return Stream.of(Defined.values())
                    .filter(def -> def.id == id)
                    .findFirst();
        }
    }

    // Helper ==========================================================================================================

    /**
     * Sonstige vom "DSFinV-K vorgegebenen" {@link Defined Umsatzsteuerschlüssel ids} bzw. "Generic UST-IDs"
     * (6.2.2).
     *
     * @param id ID, kleiner als {@code 1000}
     */
    record Generic(int id) implements Umsatzsteuerschluessel {

        @Override
        public int toId() {
            return this.id;
        }

        @Override
        public String toString() {
            return String.valueOf(this.id);
        }
    }

    /**
     * Sonstige vom "DSFinV-K nicht vorgegebenen" {@link Defined Umsatzsteuerschlüssel ids} bzw. "Generic UST-IDs"
     * (6.2.2).
     *
     * @param id ID, beginnt ab {@code 1000}
     */
    record Custom(int id) implements Umsatzsteuerschluessel {

        @Override
        public int toId() {
            return this.id;
        }

        @Override
        public String toString() {
            return String.valueOf(this.id);
        }
    }
}
