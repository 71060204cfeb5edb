/*
 * Describes a master-data price rule and turns a collection of such rules into a layered discount
 * modification of a receipt. modification first keeps the rules that are valid at a given time,
 * sorts them by reference and groups them by their integer discount level. The returned function
 * then, for one level and one receipt, narrows those rules by receipt condition and by summed sale
 * quantity. It applies each remaining rule's discount in turn to the sales it matches. The nested
 * records and sealed interfaces hold the time, receipt and sale conditions that these checks
 * evaluate, and their Type enums build repetitions and condition selections from stored numbers
 * and optional references.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import static java.util.Objects.requireNonNull;

import java.io.Serializable;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import net.selsania.korona.pos.calculations.core.Limit;
import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.SelectionSet;
import net.selsania.korona.pos.calculations.core.masterdata.AssortmentReference;
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference;
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference;
import net.selsania.korona.pos.calculations.core.masterdata.PriceGroupReference;
import net.selsania.korona.pos.calculations.core.masterdata.PriceRuleReference;
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.calculations.core.receipt.MasterDataObject;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt.SaleResult;
import net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation;
import net.selsania.korona.pos.calculations.core.receipt._internal.SaleMutation;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountLevel;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountLevelConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;

import org.jspecify.annotations.NonNull;

/**
 * Each component is required to be non-null. toExpression reinterprets operand according to
 * operation before the discount expression is built.
 */
public record PriceRule(
        PriceRuleReference reference,
        ValidityPeriod validityPeriod,
        ReceiptCondition receiptCondition,
        SaleCondition saleCondition,
        DiscountLevel.DirectOrDefault discountLevel,
        DiscountOperationType operation,
        Decimal operand
) implements MasterDataObject<PriceRuleReference>, Serializable {

    public PriceRule {
        requireNonNull(reference);
        requireNonNull(validityPeriod);
        requireNonNull(receiptCondition);
        requireNonNull(saleCondition);
        requireNonNull(discountLevel);
        requireNonNull(operation);
        requireNonNull(operand);
    }

    /**
     * Time validity is checked once here. Receipt and quantity conditions are checked each time
     * the returned function runs for a level and a receipt, because they depend on that receipt's
     * contents.
     */
    public static LayeredDiscountModification modification(
            Collection<@NonNull PriceRule> priceRules,
            OffsetDateTime time,
            DiscountLevelConfiguration discountLevelConfiguration
    ) {
        // Regel auf Timeebene filtern
        var timeValidRulesByLevel = priceRules.stream()
            .filter(priceRule -> priceRule.isValidAt(time))
            // Dies garantiert, dass die Reihenfolge der Regelanwendung anderweitig nicht unterschiedlich geschieht.
            .sorted(Comparator.comparing(PriceRule::reference))
            .collect(Collectors.groupingBy(rule -> rule.discountLevel.toInt(discountLevelConfiguration)));

        // Levels are resolved to integers through the configuration, so rules whose level objects
        // map to the same number share one list. groupingBy keeps the sorted encounter order
        // inside each list, so the rules of one level are applied in reference order. The key set
        // tells the modification which levels carry rules.
        return new LayeredDiscountModification(
            timeValidRulesByLevel.keySet(),
            discountLevel -> receipt -> {
                // A level without rules gives an empty list, which leaves the receipt unchanged.
                // For each distinct condition selection that has a minimum quantity, quantities
                // are summed over every sale that matches only that selection, ignoring the
                // prefix, assortment and tag filters. Example: two sales of quantity 2 and 3 that
                // match the selection give 5.
                var validPriceRules = timeValidRulesByLevel.getOrDefault(discountLevel, List.of()).stream()
                    .filter(priceRule -> priceRule.isValidAt(receipt))
                    .toList();

                // Vorabsuche nach Quantity-Bedingung, um ggf. entfallende Regeln zu behandeln.
                var quantitiesPerSelection = validPriceRules.stream()
                    .map(PriceRule::saleCondition)
                    .filter(SaleCondition::needsQuantitySum)
                    .map(SaleCondition::conditionSelection)
                    .collect(Collectors.toSet()).stream()
                    .collect(Collectors.toMap(
                        it -> it,
                        selection -> receipt.sales()
                            .filter(selection::matches)
                            .map(SaleResult::quantity)
                            .reduce(Decimal.ZERO, Decimal::add),
                        Decimal::add
                    ));

                // The quantity filter runs after the sums, so a rule falls away only when its
                // selection's total across the whole receipt is too small. Example: a total of 5
                // keeps a rule with a minimum of 4.
                validPriceRules = validPriceRules.stream()
                    .filter(priceRule -> priceRule.matchesQuantity(quantitiesPerSelection))
                    .toList();

                // Änderungen anwenden
                var result = receipt;
                // Each rule receives the receipt already changed by the rules before it, so a
                // second rule's discount is applied on top of the first rule's result.
                for (var priceRule : validPriceRules) {
                    result = priceRule.withDiscountsModificationAt(discountLevel).apply(result);
                }
                return result;
            }
        );
    }

    /**
     * Delegates to the validity period. It is used once, before grouping.
     */
    private boolean isValidAt(OffsetDateTime time) {
        return validityPeriod.isValidAt(time);
    }

    /**
     * Delegates to the receipt condition. It is checked per receipt inside the returned function.
     */
    private boolean isValidAt(ReceiptResult receipt) {
        return receiptCondition.matches(receipt);
    }

    /**
     * Delegates to the sale condition, which reads the sum for its own selection from the map.
     */
    private boolean matchesQuantity(Map<@NonNull ConditionSelection, @NonNull Decimal> quantitiesPerSelection) {
        return saleCondition.matchesQuantity(quantitiesPerSelection);
    }

    /**
     * The expression is built once per call and shared by every sale. Only sales that meet the
     * full sale condition get the discount operation, and all other sales pass through unchanged.
     */
    private UnaryOperator<@NonNull ReceiptResult> withDiscountsModificationAt(int level) {
        var expression = toExpression(level);
        return ReceiptMutation.mapSaleBundles(ReceiptMutation.mapEachSale(sale ->
            saleCondition.matches(sale) ? SaleMutation.withDiscountOperation(expression, false).apply(sale) : sale
        ));
    }

    /**
     * Converts the stored operand into the form that the operation's expression takes. Example:
     * PERCENT with 15 becomes 85, MULTIPLICATION with 0.2 becomes 0.8, and ADDITION with -5
     * becomes 5. DIVISION, SUBSTITUTION, SUBTRACTION and ABSOLUTE keep the operand unchanged.
     */
    private DiscountExpression.Operation<@NonNull DiscountOrigin> toExpression(int level) {
        var operand = switch (this.operation) {
            case PERCENT -> Decimal.valueOf(100L).subtract(this.operand);
            case MULTIPLICATION -> Decimal.ONE.subtract(this.operand);
            case ADDITION -> this.operand.signum() == -1 ? this.operand.negate() : this.operand;
            case DIVISION, SUBSTITUTION, SUBTRACTION, ABSOLUTE -> this.operand;
        };
        return this.operation.toExpression(operand, toDiscountOrigin(level));
    }

    /**
     * The origin records this rule's reference, the level the rule was applied at, and the
     * reference's name as its label.
     */
    private DiscountOrigin.OfPriceRule toDiscountOrigin(int level) {
        return new DiscountOrigin.OfPriceRule(reference, level, reference.name(), false);
    }

    /**
     * Time window of a rule, made of a date range, a time-of-day range and a repetition. All three
     * must hold.
     */
    public record ValidityPeriod(
            Limit<@NonNull LocalDate> dateInterval,
            Limit<@NonNull LocalTime> timeOfDayInterval,
            Repetition repetition
    ) implements Serializable {

        /**
         * Combines unlimited date and time limits with the daily repetition, whose contains always
         * returns true.
         */
        public static final ValidityPeriod ALWAYS = new ValidityPeriod(new Limit.Unlimited<>(), new Limit.Unlimited<>(), Repetition.ALWAYS);

        public ValidityPeriod {
            requireNonNull(dateInterval);
            requireNonNull(timeOfDayInterval);
            requireNonNull(repetition);
        }

        /**
         * Date and time are read in the OffsetDateTime's own offset without conversion, so the
         * same instant can pass or fail depending on the offset it carries.
         */
        public boolean isValidAt(OffsetDateTime time) {
            return dateInterval.contains(time.toLocalDate()) &&
                    timeOfDayInterval.contains(time.toLocalTime()) &&
                    repetition.contains(time);
        }
    }

    /**
     * A day filter applied on top of the date and time-of-day ranges.
     */
    public sealed interface Repetition extends Serializable permits Repetition.Daily, Repetition.Weekly, Repetition.Monthly {

        /**
         * A Daily instance, which accepts every time.
         */
        Repetition ALWAYS = new Daily();

        boolean contains(OffsetDateTime time);

        enum Type {
            DAILY,
            MONTHLY,
            WEEKLY;

            /**
             * The interval is a weekday number for WEEKLY and a day of month for MONTHLY, and it
             * is ignored for DAILY. DayOfWeek.of takes 1 for Monday through 7 for Sunday and
             * throws DateTimeException outside that range. Example: 3 gives Wednesday.
             */
            public Repetition createWithInterval(int interval) {
                return switch (this) {
                    case DAILY -> Repetition.ALWAYS;
                    case WEEKLY -> new Weekly(DayOfWeek.of(interval));
                    case MONTHLY -> new Monthly(interval);
                };
            }
        }

        record Daily() implements Repetition {

            @Override
            public boolean contains(OffsetDateTime time) {
                return true;
            }

        }

        /**
         * Compares the weekday in the time's own offset.
         */
        record Weekly(DayOfWeek dayOfWeek) implements Repetition {

            public Weekly {
                requireNonNull(dayOfWeek);
            }

            @Override
            public boolean contains(OffsetDateTime time) {
                return time.getDayOfWeek() == dayOfWeek;
            }

        }

        /**
         * Matches only the exact day number, so a value of 31 never matches in a 30-day month.
         * dayOfMonth is not range-checked.
         */
        record Monthly(int dayOfMonth) implements Repetition {

            @Override
            public boolean contains(OffsetDateTime time) {
                return time.getDayOfMonth() == dayOfMonth;
            }

        }

    }

    /**
     * Receipt-level filter: the receipt's price group and its customer group must both be
     * included.
     */
    public record ReceiptCondition(
            SelectionSet.IncludeOrAll<@NonNull PriceGroupReference> priceGroups,
            SelectionSet.IncludeOrAll<@NonNull CustomerGroupReference> customerGroups
    ) implements Serializable {

        public static final ReceiptCondition ALL = new ReceiptCondition(SelectionSet.all(), SelectionSet.all());

        public ReceiptCondition {
            requireNonNull(priceGroups);
            requireNonNull(customerGroups);
        }

        public boolean matches(ReceiptResult receipt) {
            return priceGroups.contains(receipt.priceGroup().reference()) && customerGroups.contains(receipt.customerGroup().reference());
        }
    }

    /**
     * Sale-level filter. conditionSelection together with minQuantity decides, over the whole
     * receipt, whether the rule applies at all. All five components together decide which
     * individual sales receive the discount.
     */
    public record SaleCondition(
            ConditionSelection conditionSelection,
            Limit.LowerBound<@NonNull Decimal> minQuantity,
            String commodityGroupNumberPrefix,
            SelectionSet.IncludeOrAll<@NonNull AssortmentReference> assortments,
            SelectionSet.IncludeOrAll<@NonNull TagReference> saleTags
    ) implements Serializable {

        /**
         * No selection restriction, an unlimited minimum, an empty prefix that disables the prefix
         * check, and all assortments and tags.
         */
        public static final SaleCondition ALL = new SaleCondition(ConditionSelection.ALL, new Limit.Unlimited<>(), "", SelectionSet.all(), SelectionSet.all());

        public SaleCondition {
            requireNonNull(conditionSelection);
            requireNonNull(minQuantity);
            requireNonNull(commodityGroupNumberPrefix);
            requireNonNull(assortments);
            requireNonNull(saleTags);
        }

        /**
         * Builds a condition from optional stored values. An absent minimum becomes an unlimited
         * bound, and an absent assortment or tag becomes all. A present assortment or tag becomes
         * a set containing only that value.
         */
        public SaleCondition(
                ConditionSelection conditionSelection,
                Maybe<@NonNull Decimal> minQuantity,
                String commodityGroupNumberPrefix,
                Maybe<@NonNull AssortmentReference> assortment,
                Maybe<@NonNull TagReference> saleTag
        ) {
            this(
                conditionSelection,
                minQuantity.<Limit.LowerBound<@NonNull Decimal>>map(Limit.Min::new).orElseGet(Limit.Unlimited::new),
                commodityGroupNumberPrefix,
                assortment.<SelectionSet.IncludeOrAll<@NonNull AssortmentReference>>map(SelectionSet::only).orElseGet(SelectionSet::all),
                saleTag.<SelectionSet.IncludeOrAll<@NonNull TagReference>>map(SelectionSet::only).orElseGet(SelectionSet::all)
            );
        }

        /**
         * Only conditions with a bounded minimum need their selection's quantity summed in
         * modification.
         */
        boolean needsQuantitySum() {
            return !minQuantity.isUnlimited();
        }

        /**
         * Selections missing from the map, such as those of rules without a minimum, are looked up
         * as zero.
         */
        boolean matchesQuantity(Map<@NonNull ConditionSelection, @NonNull Decimal> quantitiesPerSelection) {
            return minQuantity.contains(quantitiesPerSelection.getOrDefault(conditionSelection, Decimal.ZERO));
        }

        /**
         * An empty prefix skips the commodity-group check. Otherwise the group number must start
         * with the prefix. Example: prefix 12 accepts group number 1234 but not 3124.
         */
        boolean matches(SaleResult sale) {
            return conditionSelection.matches(sale) &&
                    (commodityGroupNumberPrefix.isEmpty() || sale.commodityGroup().number().startsWith(commodityGroupNumberPrefix)) &&
                    assortments.contains(sale.assortment()) &&
                    saleTags.anyMatch(sale.tags()::contains);
        }

    }

    /**
     * Chooses which sales a rule's quantity sum and discount target: all sales, one commodity
     * group, one tag or one product.
     */
    public sealed interface ConditionSelection extends Serializable permits ConditionSelection.All, ConditionSelection.OfCommodityGroup, ConditionSelection.OfTag, ConditionSelection.OfProduct {

        All ALL = new All();

        boolean matches(SaleResult sale);

        enum Type {
            NONE,
            OF_COMMODITY_GROUP,
            OF_PRODUCT,
            OF_TAG;

            /**
             * If the chosen type's reference is missing, the selection falls back to ALL, so the
             * rule then targets every sale rather than none. Example: OF_TAG with an empty tag
             * yields ALL.
             */
            public ConditionSelection createConditionSelection(
                Maybe<ProductReference> product,
                Maybe<CommodityGroupReference> commodityGroup,
                Maybe<TagReference> tag
            ) {
                return switch (this) {
                    case NONE -> ALL;
                    case OF_PRODUCT -> product.<ConditionSelection>map(OfProduct::new).orElse(ALL);
                    case OF_COMMODITY_GROUP -> commodityGroup.<ConditionSelection>map(OfCommodityGroup::new).orElse(ALL);
                    case OF_TAG -> tag.<ConditionSelection>map(OfTag::new).orElse(ALL);
                };
            }
        }

        record All() implements ConditionSelection {

            @Override
            public boolean matches(SaleResult sale) {
                return true;
            }
        }

        record OfCommodityGroup(
                CommodityGroupReference commodityGroup
        ) implements ConditionSelection {

            public OfCommodityGroup {
                requireNonNull(commodityGroup);
            }

            @Override
            public boolean matches(SaleResult sale) {
                // Compares the whole commodity group with equals, unlike the number-prefix check
                // in SaleCondition.
                return sale.commodityGroup().equals(commodityGroup);
            }
        }

        record OfTag(
                TagReference tag
        ) implements ConditionSelection {

            public OfTag {
                requireNonNull(tag);
            }

            @Override
            public boolean matches(SaleResult sale) {
                // Matches when the tag is among the sale's tags.
                return sale.tags().contains(tag);
            }
        }

        record OfProduct(
                ProductReference product
        ) implements ConditionSelection {

            public OfProduct {
                requireNonNull(product);
            }

            @Override
            public boolean matches(SaleResult sale) {
                // Compares by product reference, so every sale of that product matches.
                return sale.product().reference().equals(product);
            }
        }
    }
}
