package net.selsania.korona.pos.utils.money;

import org.jspecify.annotations.NonNull;

/** Represents some sort of price with a decimal value. */
public interface Price<@NonNull T extends Price<T>> extends Arithmetic<T> {
    Decimal value();

    /**
     * Only the sign of value() counts here; attached discounts or taxes are not considered.
     */
    default int signum() {
        return value().signum();
    }
}
