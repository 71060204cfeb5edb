package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Predicate;

import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

/// @spec
/// Base price of a sale from which its total price is calculated.
///
/// Default and special base prices can be reset and recalculated, manually defined base prices are kept.
public sealed interface BasePrice extends Serializable {
    /// Decimal value of the base price with all special cases considered.
    Decimal value();

    /**
     * Applies the check to value(), so an undefined price is tested as zero.
     */
    default boolean validate(Predicate<@NonNull Decimal> check) {
        return check.test(value());
    }

    /// Base price that has not been defined yet; its value is zero.
    record Undefined() implements BasePrice {
        @Override
        public Decimal value() {
            return Decimal.ZERO;
        }
    }

    /**
     * Shared instance; Undefined has no components, so every instance is equal anyway.
     */
    Undefined UNDEFINED = new Undefined();


    /**
     * ManualPerUnit is not Defined; it has to be turned into a Manual price with define first.
     */
    sealed interface Defined extends BasePrice {
    }

    /// Base price definition that can be reset to its default value.
    sealed interface Recalculatable extends Defined {
        /**
         * Only Default and Special can be reset; Manual prices have no reset and are kept.
         */
        Default reset();
    }


    /// A base price set to the default value of the presented list price.
    record Default(
        Decimal value
    ) implements Recalculatable {
        public Default {
            Objects.requireNonNull(value);
        }

        @Override
        public Default reset() {
            // Default already is the reset state, so resetting changes nothing.
            return this;
        }
    }

    /// A manually set base price that is not scaled with the quantity.
    record Manual(
        Decimal value
    ) implements Defined {
        public Manual {
            Objects.requireNonNull(value);
        }
    }

    /// A manually set base price that is scaled with the quantity.
    record ManualPerUnit(
        Decimal value
    ) implements BasePrice {
        public ManualPerUnit {
            Objects.requireNonNull(value);
        }

        /**
         * Fixes the per-unit price for a quantity, e.g. 2.50 with bundle quantity 3 gives
         * Manual(7.50), which no longer scales.
         */
        public Manual define(Decimal bundleQuantity) {
            return new Manual(bundleQuantity.multiply(value));
        }
    }

    /// A base price set to the special value with the original value being the value of the former
    /// base state.
    record Special(
        Decimal value,
        Decimal originalValue,
        SpecialPriceConfigurationReference specialPriceConfiguration
    ) implements Recalculatable {
        public Special {
            Objects.requireNonNull(value);
            Objects.requireNonNull(originalValue);
            Objects.requireNonNull(specialPriceConfiguration);
        }

        @Override
        public Default reset() {
            // Drops the special value and goes back to the former base value, e.g. Special(8.00,
            // 10.00, ...) resets to Default(10.00).
            return new Default(originalValue);
        }
    }
}
