/*
 * Describes how an item takes discounts: Disabled carries no discount data, Discountable holds
 * manual definitions still to be turned into operations, and Fixed holds discounts already
 * computed. Calculated covers the two states other than Fixed.
 */
package net.selsania.korona.pos.calculations.core.receipt.discount;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.selsania.korona.pos.utils.money.discount.Discount;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;

import org.jspecify.annotations.NonNull;

public sealed interface Discounting extends Serializable {

    sealed interface Calculated extends Discounting permits Discountable, Disabled {
    }

    Disabled DISABLED = new Disabled();

    record Disabled() implements Calculated {
    }

    record Discountable(List<DiscountOrigin.Manual> definitions) implements Calculated {

        public static final Discountable EMPTY = new Discountable(List.of());

        /**
         * List.copyOf makes the list unmodifiable and rejects null elements, so appending always
         * builds a new instance.
         */
        public Discountable {
            definitions = List.copyOf(definitions);
        }

        public Discountable(DiscountOrigin.Manual... definitions) {
            this(List.of(definitions));
        }

        /**
         * Existing definitions come first, followed by the new ones in their given order.
         */
        public Discountable appended(List<DiscountOrigin.Manual> more) {
            return new Discountable(Stream.concat(definitions.stream(), more.stream()).toList());
        }

        public Discountable appended(DiscountOrigin.Manual... more) {
            return appended(Arrays.asList(more));
        }

        /**
         * Yields one entry per definition, so a level used twice appears twice.
         */
        public IntStream levels() {
            return definitions.stream().mapToInt(DiscountOrigin.Manual::level);
        }

        /**
         * Keeps only definitions at exactly this level, in list order, each converted with
         * Manual.toExpression.
         */
        public List<DiscountExpression.Operation<DiscountOrigin.@NonNull Manual>> operationsAt(int level) {
            return definitions.stream()
                    .filter(origin -> origin.level() == level)
                    .map(DiscountOrigin.Manual::toExpression)
                    .toList();
        }

    }

    record Fixed(List<@NonNull Discount<@NonNull DiscountOrigin>> discounts) implements Discounting {

        public Fixed {
            discounts = List.copyOf(discounts);
        }

    }

}
