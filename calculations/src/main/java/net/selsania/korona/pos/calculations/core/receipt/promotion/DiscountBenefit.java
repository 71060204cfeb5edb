/*
 * Models a promotion's discount benefit as a layer plus one of three configuration shapes: no
 * discount, a legacy shape (a common operation or a product quantity reduction), or an extended
 * shape built from an item selection set and a list of discount calculations. Legacy shapes are
 * turned into the extended shape by toExtended. It reads the promotion trigger's "for every"
 * amount conditions to build trigger selections, which bound how often the benefit applies.
 * mapType lets callers branch on the three shapes without instanceof checks, and Type chooses
 * which optional configuration becomes the benefit, falling back to NONE.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import static java.util.Objects.requireNonNull;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference;
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

/**
 * A benefit which a promotion can have so that the {@link Promotion} only receives a discount.
 *
 * @param layer the layer this promotion has
 * @param discount the discount configuration
 *
 * @see Promotion.Layer
 */
public record DiscountBenefit(Promotion.Layer layer, DiscountConfiguration discount) implements LayeredBenefit, Serializable {

    /**
     * Sealed to exactly None, Legacy and Extended, so the three mapping functions of mapType cover
     * every configuration a caller can receive.
     */
    public sealed interface DiscountConfiguration permits None, Legacy, Extended {
        Stream<@NonNull String> externalCouponNumbers();

        <T> T mapType(
                Function<@NonNull None, T> noneMapping,
                Function<@NonNull Legacy, T> legacyMapping,
                Function<@NonNull Extended, T> extendedMapping
        );
    }

    /**
     * Empty configuration carried by the NONE constant; it yields no coupons and maps through the
     * first function.
     */
    public record None() implements DiscountConfiguration {
        @Override
        public <T> T mapType(
                final Function<None, T> noneMapping,
                final Function<Legacy, T> legacyMapping,
                final Function<Extended, T> extendedMapping
        ) {
            // Only noneMapping is invoked; the other two mappings are ignored.
            return noneMapping.apply(this);
        }

        @Override
        public Stream<@NonNull String> externalCouponNumbers() {
            return Stream.empty();
        }
    }

    /**
     * Shared defaults for both legacy records: they never report external coupon numbers and
     * always dispatch to legacyMapping.
     */
    public sealed interface Legacy extends DiscountConfiguration permits Common, ReduceProductQuantity {
        @Override
        default Stream<@NonNull String> externalCouponNumbers() {
            return Stream.empty();
        }

        @Override
        default <T> T mapType(
                final Function<None, T> noneMapping,
                final Function<Legacy, T> legacyMapping,
                final Function<Extended, T> extendedMapping
        ) {
            return legacyMapping.apply(this);
        }

        /**
         * Converts the legacy settings into an Extended configuration, using the trigger to decide
         * how many times the benefit may apply.
         */
        Extended toExtended(Promotion.Trigger trigger);

        /**
         * Builds one ItemSelection per trigger condition that carries a ForEvery amount condition,
         * dividing items by the condition value and restricting them to the trigger's product, tag
         * or all items; for example ProductQuantityOf with ForEvery 3 gives PerQuantityOf(3) with
         * OfProducts(product).
         */
        private static Stream<ItemSelectionSet.@NonNull ItemSelection> triggerSelections(final Promotion.Trigger trigger,
                                                                                         final ItemSelectionSet.ItemOrder order) {
            // Every selection shares the caller's order and ends with an All division, so only the
            // first division and the criterion differ between trigger kinds.
            final BiFunction<ItemSelectionSet.@NonNull ItemDivision, ItemSelectionSet.@NonNull ItemCriterion, ItemSelectionSet.@NonNull ItemSelection> makeItemSelection = (division, criterion) -> new ItemSelectionSet.ItemSelection(
                    division, order, criterion, new ItemSelectionSet.ItemDivision.All());
            return trigger.stream().flatMap(when -> {
                if (when instanceof Promotion.Trigger.WhenWithAmountCondition whenWithAC) {
                    final var amountCondition = whenWithAC.condition();
                    if (amountCondition instanceof Promotion.Trigger.AmountCondition.ForEvery condition) {
                        if (whenWithAC instanceof Promotion.Trigger.ProductQuantityOf ofProduct) {
                            return Stream.of(makeItemSelection.apply(new ItemSelectionSet.ItemDivision.PerQuantityOf(condition.value()),
                                    new ItemSelectionSet.ItemCriterion.OfProducts(ofProduct.product())));
                        } else if (whenWithAC instanceof Promotion.Trigger.ProductQuantityWithTag ofTag) {
                            return Stream.of(makeItemSelection.apply(new ItemSelectionSet.ItemDivision.PerQuantityOf(condition.value()),
                                    new ItemSelectionSet.ItemCriterion.OfTags(ofTag.tag())));
                        } else if (whenWithAC instanceof Promotion.Trigger.ProductRevenueWithTag ofTag) {
                            // Revenue triggers divide by price with FREE quantity divisibility,
                            // while the quantity triggers divide by item count.
                            return Stream.of(makeItemSelection.apply(new ItemSelectionSet.ItemDivision.PerPriceOf(condition.value(), ItemSelectionSet.QuantityDivisibility.FREE),
                                    new ItemSelectionSet.ItemCriterion.OfTags(ofTag.tag())));
                        } else if (whenWithAC instanceof Promotion.Trigger.ReceiptProductQuantity) {
                            return Stream.of(makeItemSelection.apply(new ItemSelectionSet.ItemDivision.PerQuantityOf(condition.value()),
                                    new ItemSelectionSet.ItemCriterion.All()));
                        } else if (whenWithAC instanceof Promotion.Trigger.ReceiptRevenue) {
                            return Stream.of(makeItemSelection.apply(new ItemSelectionSet.ItemDivision.PerPriceOf(condition.value(), ItemSelectionSet.QuantityDivisibility.FREE),
                                    new ItemSelectionSet.ItemCriterion.All()));
                        }
                    }
                }
                // Any other trigger kind or amount condition contributes nothing; when all do, the
                // resulting set is empty and callers fall back to all items.
                return Stream.empty();
            });
        }
    }

    /**
     * Legacy benefit that discounts a given product in groups of the given quantity; both
     * components are required.
     */
    public record ReduceProductQuantity(ProductReference product, Decimal quantity) implements Legacy {

        public ReduceProductQuantity {
            requireNonNull(product);
            requireNonNull(quantity);
        }

        @Override
        public Extended toExtended(final Promotion.Trigger trigger) {
            // Descending price order, so the most expensive units are picked first.
            final var order = ItemSelectionSet.ItemOrder.PRICE_DESCENDING;
            final var triggerSelections = new ItemSelectionSet(Legacy.triggerSelections(trigger, order).toList());
            // The benefit selects units of the product in groups of quantity, limited by the
            // trigger selection set or unlimited without a trigger; the single calculation takes
            // 100 percent off, and its six-argument constructor sets substitutionDiscount true and
            // multiplySumByQuantity false.
            return new Extended(
                    ItemSelectionSet.of(
                            new ItemSelectionSet.ItemDivision.PerQuantityOf(quantity),
                            new ItemSelectionSet.ItemCriterion.OfProducts(product),
                            order
                    ).withMaxIterationsCalculation(triggerSelections.isEmpty()
                            ? new ItemSelectionSet.MaxIterationsCalculation.Infinite()
                            : new ItemSelectionSet.MaxIterationsCalculation.OfItemSelectionSet(triggerSelections)),
                    List.of(
                            new DiscountCalculation(
                                    DiscountOperationType.PERCENT,
                                    Decimal.valueOf(100L),
                                    false, // means no receipt discount
                                    DiscountCalculation.ReferenceType.RECEIPT,
                                    DiscountCalculation.ReferenceType.SUB_SELECTION,
                                    triggerSelections.isEmpty()
                                            ? ItemSelectionSet
                                            .of(new ItemSelectionSet.ItemDivision.All(), new ItemSelectionSet.ItemCriterion.All(), order)
                                            : triggerSelections)
                    )
            );
        }
    }

    /**
     * Legacy benefit applying operation with operand to the receipt or to matching items;
     * toExtended treats a maxIterations above zero as a cap and any other value as unlimited.
     */
    public record Common(
            DiscountOperationType operation,
            Decimal operand,
            Appliance appliance,
            int maxIterations
    ) implements Legacy {

        /**
         * Target of a common discount: the whole receipt, or items of one product, commodity group
         * or tag, each exposing the criterion used to select them.
         */
        public sealed interface Appliance extends Serializable permits Appliance.ToReceipt, Appliance.ToItems {
            ItemSelectionSet.ItemCriterion itemCriterion();

            enum Type {
                CHEAPEST_TARGET,
                EACH_TARGET,
                EQUAL_ON_EACH_TARGET,
                MOST_EXPENSIVE_TARGET,
                RECEIPT,
            }

            /**
             * Shared instance for receipt-wide discounts.
             */
            ToReceipt TO_RECEIPT = new ToReceipt();
            record ToReceipt() implements Appliance {
                @Override
                public ItemSelectionSet.ItemCriterion itemCriterion() {
                    // A receipt discount considers every item.
                    return new ItemSelectionSet.ItemCriterion.All();
                }
            }
            /**
             * Each item target requires a non-null reference and selection, and its criterion
             * wraps that single reference in a one-element list.
             */
            sealed interface ToItems extends Appliance permits ToItems.OfProduct, ToItems.OfCommodityGroup, ToItems.OfTag {
                record OfProduct(ProductReference product, Selection selection) implements ToItems {
                    public OfProduct{
                        Objects.requireNonNull(product);
                        Objects.requireNonNull(selection);
                    }

                    @Override
                    public ItemSelectionSet.ItemCriterion itemCriterion() {
                        return new ItemSelectionSet.ItemCriterion.OfProducts(List.of(product));
                    }
                }

                record OfCommodityGroup(CommodityGroupReference commodityGroup, Selection selection) implements ToItems {
                    public OfCommodityGroup{
                        Objects.requireNonNull(commodityGroup);
                        Objects.requireNonNull(selection);
                    }

                    @Override
                    public ItemSelectionSet.ItemCriterion itemCriterion() {
                        return new ItemSelectionSet.ItemCriterion.OfCommodityGroups(List.of(commodityGroup));
                    }
                }

                record OfTag(TagReference tag, Selection selection) implements ToItems {
                    public OfTag{
                        Objects.requireNonNull(tag);
                        Objects.requireNonNull(selection);
                    }

                    @Override
                    public ItemSelectionSet.ItemCriterion itemCriterion() {
                        return new ItemSelectionSet.ItemCriterion.OfTags(List.of(tag));
                    }
                }

                Selection selection();

                /**
                 * Drives Common.toExtended: CHEAPEST sorts ascending and the others descending;
                 * CHEAPEST and MOST_EXPENSIVE discount one unit at a time; EQUAL_ON_EACH turns off
                 * multiplying the sum by quantity.
                 */
                enum Selection {
                    CHEAPEST, EACH, EQUAL_ON_EACH, MOST_EXPENSIVE;

                    public static final Selection DEFAULT = EQUAL_ON_EACH;
                }
            }
        }

        /**
         * DISCOUNT with FIXED gives SUBTRACTION, DISCOUNT with PERCENTAGE gives PERCENT, and
         * FIXED_PRICE gives SUBSTITUTION whatever the unit type.
         */
        public static DiscountOperationType operationTypeOf(
                final DiscountType type,
                final DiscountUnitType unitType)
        {
            return switch (type) {
                case DISCOUNT -> switch (unitType) {
                    case FIXED -> DiscountOperationType.SUBTRACTION;
                    case PERCENTAGE -> DiscountOperationType.PERCENT;
                };
                case FIXED_PRICE -> DiscountOperationType.SUBSTITUTION;
            };
        }

        /**
         * maxIterations is not validated; zero or negative means no limit in toExtended.
         */
        public Common {
            requireNonNull(operation);
            requireNonNull(operand);
            requireNonNull(appliance);
        }

        /**
         * Derives the operation from the discount and unit types via operationTypeOf before
         * delegating to the canonical constructor.
         */
        @SuppressWarnings("java:S2301") // "Public method should not contain selector parameters"
        public Common(final DiscountType discountType, final DiscountUnitType discountUnitType,
                      final Decimal operand, final Appliance appliance, final int maxIterations) {
            this(operationTypeOf(discountType, discountUnitType), operand, appliance, maxIterations);
        }

        @Override
        public Extended toExtended(final Promotion.Trigger trigger) {
            // Only CHEAPEST item targets sort ascending; receipt targets and all other selections
            // sort by descending price.
            final var order = appliance instanceof Appliance.ToItems toItems && toItems.selection() == Appliance.ToItems.Selection.CHEAPEST
                    ? ItemSelectionSet.ItemOrder.PRICE_ASCENDING
                    : ItemSelectionSet.ItemOrder.PRICE_DESCENDING;
            final boolean equalOnEach = appliance instanceof Appliance.ToItems equalToItems
                    && equalToItems.selection() == Appliance.ToItems.Selection.EQUAL_ON_EACH;
            // Receipt targets are never split per unit, because the instanceof check fails before
            // the switch is reached.
            final boolean perQuantityOfOne = appliance instanceof Appliance.ToItems selectionToItems && switch (selectionToItems.selection()) {
                case CHEAPEST -> true;
                case MOST_EXPENSIVE -> true;
                default -> false;
            };
            // Trigger selections use the same order as the benefit, so both walk items in the same
            // sequence.
            final var triggerItemSelectionSet = new ItemSelectionSet(Legacy.triggerSelections(trigger, order)
                    .toList());
            // Falls back to a single selection of all items when the trigger yields none, so the
            // discount calculation always has a set to work on.
            final var triggerElementauswahlset = triggerItemSelectionSet.isEmpty()
                    ? ItemSelectionSet
                    .of(new ItemSelectionSet.ItemDivision.All(), new ItemSelectionSet.ItemCriterion.All(), order)
                    : triggerItemSelectionSet;
            final var itemCriterion = appliance.itemCriterion();
            // Simple means an item discount with no trigger to count against.
            final var simple = triggerItemSelectionSet.isEmpty() && appliance instanceof Appliance.ToItems;
            final var shareDiv = perQuantityOfOne
                    ? new ItemSelectionSet.ItemDivision.PerQuantityOf(Decimal.ONE)
                    : new ItemSelectionSet.ItemDivision.All();
            // The per-unit split goes into the discount part when simple and into the counting
            // part otherwise; for CHEAPEST without a trigger, counting is All and the discount
            // part is PerQuantityOf(1), and with a trigger the two are swapped.
            final var benefitItemSelectionCountingPart = simple
                    ? new ItemSelectionSet.ItemDivision.All()
                    : shareDiv;
            final var benefitItemSelectionDiscountPart = simple
                    ? shareDiv
                    : new ItemSelectionSet.ItemDivision.All();
            var benefitItemSelectionSet = ItemSelectionSet.of(
                    benefitItemSelectionCountingPart, itemCriterion, order, benefitItemSelectionDiscountPart
            );
            // Only with trigger selections is the benefit's iteration count tied to them;
            // otherwise the set keeps the defaults from ItemSelectionSet.of.
            if (!triggerItemSelectionSet.isEmpty()) {
                benefitItemSelectionSet = benefitItemSelectionSet.withMaxIterationsCalculation(new ItemSelectionSet.MaxIterationsCalculation.OfItemSelectionSet(triggerElementauswahlset));
            }
            final var isReceiptDiscount = appliance instanceof Appliance.ToReceipt;
            final var substitutionDiscount = operation == DiscountOperationType.SUBSTITUTION;
            // For example maxIterations 3 gives OfCount(3), while 0 gives Infinite.
            final var maxIterationCalc = maxIterations > 0
                    ? new ItemSelectionSet.MaxIterationsCalculation.OfCount(maxIterations)
                    : new ItemSelectionSet.MaxIterationsCalculation.Infinite();
            // Only a simple substitution that is not CHEAPEST or MOST_EXPENSIVE gets the per-unit
            // selection over the target criterion; every other case uses the trigger or fallback
            // set, and both receive maxIterationCalc again when the calculation is built.
            final var discountCalculationItemSelectionSet = simple && substitutionDiscount && !perQuantityOfOne
                    // a substitution without trigger is calculated per single unit
                    ? ItemSelectionSet.of(new ItemSelectionSet.ItemDivision.PerQuantityOf(Decimal.ONE),
                    itemCriterion,
                    order,
                    new ItemSelectionSet.ItemDivision.All())
                    : triggerElementauswahlset.withMaxIterationsCalculation(maxIterationCalc);
            // The sum is multiplied by the quantity only for item discounts that are neither
            // EQUAL_ON_EACH nor per single unit, and not for the relative operations
            // PERCENT, MULTIPLICATION and DIVISION or a substitution without trigger.
            final boolean multiplySumByQuantity = !equalOnEach && !isReceiptDiscount && !perQuantityOfOne && switch (operation) {
                // Relative operations scale each price themselves, so multiplying their sum by
                // quantity would apply them twice.
                case PERCENT, MULTIPLICATION, DIVISION -> false;
                // For a SUBTRACTION on EACH items with a trigger this yields true; a SUBSTITUTION
                // on EACH items without a trigger yields false, because both simple and
                // substitutionDiscount hold.
                default -> !simple || !substitutionDiscount;
            };
            // The calculation is a receipt discount only for the ToReceipt target, and it is
            // flagged as a substitution only for SUBSTITUTION operations.
            final var discountCalculation = new DiscountCalculation(
                    operation,
                    operand,
                    isReceiptDiscount,
                    DiscountCalculation.ReferenceType.RECEIPT,
                    DiscountCalculation.ReferenceType.SUB_SELECTION,
                    discountCalculationItemSelectionSet.withMaxIterationsCalculation(maxIterationCalc),
                    substitutionDiscount,
                    multiplySumByQuantity
            );
            return new Extended(benefitItemSelectionSet, List.of(discountCalculation));
        }

        /**
         * Input types for the convenience constructor, converted by operationTypeOf.
         */
        public enum DiscountType {
            DISCOUNT,
            FIXED_PRICE
        }

        public enum DiscountUnitType {
            FIXED,
            PERCENTAGE
        }
    }

    /**
     * Each constant reads only the matching optional configuration and ignores the others;
     * EXTENDED and GRADUATED_DISCOUNT both read the extended one. When the chosen configuration is
     * absent, the result is NONE.
     */
    public enum Type {
        COMMON {
            @Override
            public DiscountBenefit createDiscountBenefit(final Promotion.Layer layer,
                                                         final Maybe<Common> common,
                                                         final Maybe<ReduceProductQuantity> reduceProductQuantity,
                                                         final Maybe<Extended> extended) {
                return common.map(cfg -> new DiscountBenefit(layer, cfg)).orElse(NONE);
            }
        },
        EXTENDED {
            @Override
            public DiscountBenefit createDiscountBenefit(final Promotion.Layer layer, final Maybe<Common> common,
                                                         final Maybe<ReduceProductQuantity> reduceProductQuantity,
                                                         final Maybe<Extended> extended) {
                return extended.map(cfg -> new DiscountBenefit(layer, cfg)).orElse(NONE);
            }
        },
        GRADUATED_DISCOUNT {
            @Override
            public DiscountBenefit createDiscountBenefit(final Promotion.Layer layer, final Maybe<Common> common,
                                                         final Maybe<ReduceProductQuantity> reduceProductQuantity,
                                                         final Maybe<Extended> extended) {
                return extended.map(cfg -> new DiscountBenefit(layer, cfg)).orElse(NONE);
            }
        },
        REDUCE_PRODUCT_QUANTITY {
            @Override
            public DiscountBenefit createDiscountBenefit(final Promotion.Layer layer, final Maybe<Common> common,
                                                         final Maybe<ReduceProductQuantity> reduceProductQuantity,
                                                         final Maybe<Extended> extended) {
                return reduceProductQuantity.map(cfg -> new DiscountBenefit(layer, cfg)).orElse(NONE);
            }
        };

        public abstract DiscountBenefit createDiscountBenefit(Promotion.Layer layer, Maybe<Common> common,
                                                              Maybe<ReduceProductQuantity> reduceProductQuantity,
                                                              Maybe<Extended> extended);
    }

    /**
     * Configuration made of the items a benefit selects plus the calculations applied to them.
     */
    public record Extended(ItemSelectionSet itemSelectionPart,
                           List<@NonNull DiscountCalculation> discountCalculationPart
    ) implements DiscountConfiguration {

        public Extended {
            requireNonNull(itemSelectionPart);
            // List.copyOf makes the list immutable and throws on a null list or a null element, so
            // callers cannot change the calculations later.
            discountCalculationPart = List.copyOf(discountCalculationPart);
        }

        @Override
        public Stream<@NonNull String> externalCouponNumbers() {
            // Coupon numbers from the selection part come first, followed by those of each
            // calculation's selection set in list order.
            return Stream.concat(
                    itemSelectionPart.externalCouponNumbers(),
                    discountCalculationPart.stream().flatMap(DiscountCalculation::externalCouponNumbers)
            );
        }

        @Override
        public <T> T mapType(
                final Function<None, T> noneMapping, final Function<Legacy, T> legacyMapping,
                final Function<Extended, T> extendedMapping) {
            return extendedMapping.apply(this);
        }
    }

    /**
     * There is no benefit defined.
     */
    public static final DiscountBenefit NONE = new DiscountBenefit(Promotion.Layer.DEFAULT, new None());

    /**
     * Both components are required; use NONE rather than nulls for the absence of a benefit.
     */
    public DiscountBenefit {
        requireNonNull(layer);
        requireNonNull(discount);
    }

    /**
     * True for any None configuration, including one paired with a layer other than the default.
     */
    public boolean isNone() {
        return discount instanceof None;
    }

}
