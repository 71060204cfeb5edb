/*
 * Common type for the four kinds of process data: receipt, order, other process and empty. Callers
 * branch on the kind through mapByType with a TypeMapping, whose four methods match the four
 * permitted types. The shared helpers cut money to two decimals and quantities to three.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.UnaryOperator;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public sealed interface ProcessData extends Serializable permits KassenbelegV1Data,
                                                                 BestellungV1Data,
                                                                 SonstigerVorgangData,
                                                                 ProcessData.Empty {
    @Override
    boolean equals(@Nullable Object obj);
    @Override
    int hashCode();
    /**
     * Dispatches to the {@link TypeMapping} method matching the concrete type of this data.
     */
    <T> T mapByType(TypeMapping<T> mapping);
    @Override
    String toString();
    Empty EMPTY = new Empty();
    static UnaryOperator<@NonNull BigDecimal> unifyMoney() {
        return ProcessData::unifyMoney;
    }
    /**
     * Rounds toward zero, e.g. 1.239 gives 1.23 and -1.239 gives -1.23. The fixed scale makes
     * equals and map keys agree between normalised amounts.
     */
    static BigDecimal unifyMoney(BigDecimal value) {
        return value.setScale(2, RoundingMode.DOWN);
    }
    static UnaryOperator<@NonNull BigDecimal> unifyQuantity() {
        return ProcessData::unifyQuantity;
    }
    /**
     * Cuts to three decimals and then drops trailing zeros, e.g. 2.5009 gives 2.5. 10 gives 1E+1,
     * which is also what toString prints.
     */
    static BigDecimal unifyQuantity(BigDecimal value) {
        return value.setScale(3, RoundingMode.DOWN).stripTrailingZeros();
    }
    /**
     * 0.00 with scale 2, used where no amount is present.
     */
    BigDecimal ZERO_MONEY = unifyMoney(BigDecimal.ZERO);
    interface TypeMapping<T> {
        T mapBestellungV1(BestellungV1Data bestellungV1Data);
        T mapEmpty();
        T mapKassenbelegV1(KassenbelegV1Data kassenbelegV1Data);
        T mapSonstigerVorgang(SonstigerVorgangData sonstigerVorgangData);
    }
    record Empty() implements ProcessData {
        @Override
        public <T> T mapByType(TypeMapping<T> mapping) {
            return mapping.mapEmpty();
        }
        @Override
        public String toString() {
            return "";
        }
    }
}
