/*
 * Models configured promotions, the receipt conditions that trigger them and the calendar and
 * location limits they are valid under, and turns a set of promotions into a layered receipt
 * modification. A Trigger is a tree of When leaves joined by And, or Always. Its stream() flattens
 * that tree so conditions can be recombined or searched for coupon numbers. Type.createPromotion
 * builds the concrete promotion from whichever optional benefit belongs to the type. modification
 * first drops deactivated promotions and those not valid at the given time, then groups the rest
 * by resolved discount level. For each level it later filters against the actual receipt,
 * recalculates totals and chains the six type-specific modifications in a fixed order.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.io.Serializable;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.Limit;
import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.SelectionSet;
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference;
import net.selsania.korona.pos.calculations.core.masterdata.CustomerReference;
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference;
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference;
import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.calculations.core.receipt.Customer;
import net.selsania.korona.pos.calculations.core.receipt.InfoText;
import net.selsania.korona.pos.calculations.core.receipt.ItemTotal;
import net.selsania.korona.pos.calculations.core.receipt.Localization;
import net.selsania.korona.pos.calculations.core.receipt.MasterDataObject;
import net.selsania.korona.pos.calculations.core.receipt.Pos;
import net.selsania.korona.pos.calculations.core.receipt.PriceSum;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt.SaleResult;
import net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountLevel;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountLevelConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

/**
 * A promotion is identified by its PromotionReference, which also supplies the sort order and the
 * discount origin name. Whether it applies depends on deactivated(), validity() and trigger(). The
 * permitted subtypes are the roots that the concrete promotions built in Type.createPromotion
 * belong to.
 */
public sealed interface Promotion extends MasterDataObject<PromotionReference>, Serializable
        permits BonusPointsPromotion,
                BonusItemPromotion,
                LayeredPromotion {

    /**
     * The layer decides which discount level a layered promotion is grouped under. Exclusive and
     * Default differ only in their type, as tested by isExclusive.
     */
    sealed interface Layer permits Layer.Default, Layer.Exclusive {

        /**
         * Marks a layered promotion's level as exclusive. The marker only changes the answer of
         * isExclusive, and discountLevelOfPromotion groups Exclusive and Default layers with equal
         * levels together.
         */
        record Exclusive(DiscountLevel.@NonNull DirectOrDefault discountLevel) implements Layer {

            /**
             * Shorthand that wraps a plain int level in DiscountLevel.Direct.
             */
            public Exclusive(int level) {
                // Because this delegates to the canonical constructor, the compact constructor's
                // null check also runs for the int shorthand.
                this(new DiscountLevel.Direct(level));
            }

            /**
             * Rejects a null level with NullPointerException, so discountLevel() never returns
             * null for an Exclusive layer.
             */
            public Exclusive {
                Objects.requireNonNull(discountLevel);
            }

        }

        /**
         * The non-exclusive counterpart of Exclusive, with the same component and the same
         * constructors.
         */
        record Default(DiscountLevel.@NonNull DirectOrDefault discountLevel) implements Layer {

            /**
             * Shorthand that wraps a plain int level in DiscountLevel.Direct.
             */
            public Default(int level) {
                this(new DiscountLevel.Direct(level));
            }

            /**
             * Same null check as in Exclusive. It runs for the DEFAULT constant as well, which is
             * why that constant needs a non-null DiscountLevel.DEFAULT.
             */
            public Default {
                Objects.requireNonNull(discountLevel);
            }

        }

        /**
         * The layer used when no explicit level is given. It carries DiscountLevel.DEFAULT.
         */
        Default DEFAULT = new Default(DiscountLevel.DEFAULT);

        /**
         * Both records satisfy this through their record component.
         * Promotion.discountLevelOfPromotion resolves it to an int through the system
         * DiscountLevelConfiguration to choose the level group.
         */
        DiscountLevel.@NonNull DirectOrDefault discountLevel();

        /**
         * The test is by runtime type only, so a Default and an Exclusive holding the same level
         * give different answers here but are grouped identically.
         */
        default boolean isExclusive() {
            return this instanceof Exclusive;
        }

    }

    /**
     * A condition evaluated against a fully calculated ReceiptResult. In Promotion.modification it
     * is checked only after totals have been recalculated for the current discount level, so
     * amount-based triggers see current quantities and prices.
     */
    interface Trigger extends Serializable {

        /**
         * Compares a receipt-derived amount, such as a quantity or a base price sum, against the
         * threshold held in value().
         */
        sealed interface AmountCondition extends Serializable
                permits Promotion.Trigger.AmountCondition.ForAtLeast, Promotion.Trigger.AmountCondition.ForEvery {

            /**
             * Receives the summed amount computed by the enclosing trigger. The condition itself
             * never looks at the receipt.
             */
            boolean matches(@NonNull Decimal check);

            @NonNull Decimal value();

            /**
             * Maps an externally stored condition kind to its record. Type.createAmountCondition
             * is the only place here that links constants to records.
             */
            enum Type {

                FOR_AT_LEAST,
                FOR_EVERY;

                public AmountCondition createAmountCondition(@NonNull Decimal value) {

                    // The switch is exhaustive with no default branch, so adding a constant to
                    // this enum forces a new case here.
                    return switch (this) {
                        // A null value is not checked here. It fails with NullPointerException in
                        // the record's compact constructor instead.
                        case FOR_EVERY -> new AmountCondition.ForEvery(value);
                        case FOR_AT_LEAST -> new AmountCondition.ForAtLeast(value);
                    };

                }

            }

            /**
             * The amount condition used for "for every" rules. Its match test is identical to
             * ForAtLeast, so the two can only be told apart by their type.
             */
            record ForEvery(@NonNull Decimal value) implements AmountCondition {

                /**
                 * Rejects a null threshold so that matches can call value() without a null check.
                 */
                public ForEvery {
                    Objects.requireNonNull(value);
                }

                @Override
                public boolean matches(@NonNull Decimal check) {
                    // Matches once the amount reaches value; how often it is reached is counted
                    // by the benefit's item selection.
                    return check.compareTo(value()) >= 0;
                }

            }

            record ForAtLeast(@NonNull Decimal value) implements AmountCondition {

                /**
                 * Rejects a null threshold so that matches can call value() without a null check.
                 */
                public ForAtLeast {
                    Objects.requireNonNull(value);
                }

                @Override
                public boolean matches(@NonNull Decimal check) {
                    // Matches when the amount is equal to or greater than value. For example, with
                    // value 3, the amounts 3 and 4 match but 2.5 does not.
                    return check.compareTo(value()) >= 0;
                }

            }

        }

        /**
         * The triggers that can be ANDed. Always is not Combinable, which is why combineAllOf and
         * of work on flattened When leaves and fall back to Always only when nothing remains.
         */
        sealed interface Combinable extends Trigger
                permits Promotion.Trigger.When, Promotion.Trigger.And {

            /**
             * Builds a single binary node, so chaining a.and(b).and(c) yields And(And(a, b), c),
             * which is left-nested. Both reduce calls below produce this shape.
             */
            default And and(@NonNull Combinable other) {
                return new And(this, other);
            }

        }

        /**
         * A single, indivisible condition. Every When is its own one-element leaf stream, and only
         * And has children.
         */
        sealed interface When extends Combinable
                permits Promotion.Trigger.WhenWithAmountCondition,
                Promotion.Trigger.ReceiptCustomerGroupsOneOf,
                Promotion.Trigger.ReceiptCustomerOneOf,
                Promotion.Trigger.ReceiptHasExternalCouponNumber {

            /**
             * Returns just this node, so an And tree flattens to exactly its leaves and
             * externalCouponNumbers can find coupon conditions at any depth.
             */
            @Override
            default @NonNull Stream<Promotion.Trigger.@NonNull When> stream() {
                return Stream.of(this);
            }

        }

        /**
         * The leaves whose outcome is decided by comparing a computed amount against an
         * AmountCondition.
         */
        sealed interface WhenWithAmountCondition extends When
                permits Promotion.Trigger.ProductQuantityOf,
                Promotion.Trigger.ReceiptProductQuantity,
                Promotion.Trigger.ReceiptRevenue,
                Promotion.Trigger.ProductQuantityWithTag,
                Promotion.Trigger.ProductRevenueWithTag {

            /**
             * The threshold test applied to the amount that the implementing trigger sums from the
             * receipt.
             */
            AmountCondition condition();

        }

        /**
         * Matches on the receipt's customer group. The group reference is tested for membership in
         * the configured IncludeOrAll set.
         */
        record ReceiptCustomerGroupsOneOf(
                SelectionSet.@NonNull IncludeOrAll<@NonNull CustomerGroupReference> customerGroups
        ) implements When {

            public ReceiptCustomerGroupsOneOf {
                Objects.requireNonNull(customerGroups);
            }

            @Override
            public boolean matches(@NonNull ReceiptResult receipt) {
                // Membership is decided by the selection set's contains, so this trigger follows
                // exactly what that set type treats as included.
                return customerGroups.contains(receipt.customerGroup().reference());
            }

        }

        /**
         * Matches on the customer attached to the receipt. The configured references are projected
         * to their numbers before the set is searched.
         */
        record ReceiptCustomerOneOf(
                SelectionSet.@NonNull IncludeOrAll<@NonNull CustomerReference> customers
        ) implements When {

            public ReceiptCustomerOneOf {
                Objects.requireNonNull(customers);
            }

            @Override
            public boolean matches(@NonNull ReceiptResult receipt) {
                // Customers are compared by their number, not by their reference.
                return customers.map(CustomerReference::number).anyMatch(receipt.customer().map(Customer::number));
            }

        }

        /**
         * Matches when the receipt carries an external coupon with exactly this number.
         */
        record ReceiptHasExternalCouponNumber(@NonNull String number) implements Trigger.When {

            public ReceiptHasExternalCouponNumber {
                Objects.requireNonNull(number);
            }

            /**
             * Numbers are compared with String.equals, so case and surrounding whitespace must
             * agree exactly. Among all trigger kinds, only this one is picked out by
             * externalCouponNumbers.
             */
            @Override
            public boolean matches(@NonNull ReceiptResult receipt) {
                // Only external coupons count. A coupon of another kind with the same number does
                // not satisfy this trigger.
                return receipt.coupons()
                              .stream()
                              .filter(Coupon.ExternalCoupon.class::isInstance)
                              .map(Coupon::number)
                              .anyMatch(number()::equals);
            }

        }

        /**
         * A receipt-wide revenue threshold taken from the item price total, not from individual
         * sales.
         */
        record ReceiptRevenue(@NonNull AmountCondition condition) implements WhenWithAmountCondition {

            public ReceiptRevenue {
                Objects.requireNonNull(condition);
            }

            /**
             * Because totals are recalculated before triggers run, this sees the prices left after
             * earlier discount levels but before discounts of the current level.
             */
            @Override
            public boolean matches(@NonNull ReceiptResult receipt) {
                // Tested against the base of the receipt's item price total.
                return condition.matches(receipt.total().items().price().base());
            }

        }

        /**
         * A receipt-wide quantity threshold. Every sale counts, whatever its product or tag.
         */
        record ReceiptProductQuantity(@NonNull AmountCondition condition) implements WhenWithAmountCondition {

            public ReceiptProductQuantity {
                Objects.requireNonNull(condition);
            }

            @Override
            public boolean matches(@NonNull ReceiptResult receipt) {
                // Tested against the total quantity of all sales on the receipt.
                return condition.matches(receipt.total().sales().quantity());
            }

        }

        /**
         * A quantity threshold for one product. Sales are matched by equality of their product
         * reference with product().
         */
        record ProductQuantityOf(
                @NonNull ProductReference product,
                @NonNull AmountCondition condition
        ) implements WhenWithAmountCondition {

            public ProductQuantityOf {
                Objects.requireNonNull(product);
                Objects.requireNonNull(condition);
            }

            @Override
            public boolean matches(@NonNull ReceiptResult receipt) {
                // Quantities from all sales of the product are added together. For example, two
                // lines with quantities 2 and 3 are tested as 5. With no matching sale, the total
                // is zero.
                final var summedUnits =
                        receipt.sales()
                               .filter(sale -> sale.product().reference().equals(product()))
                               .map(SaleResult::total)
                               .map(ItemTotal::quantity)
                               .reduce(Decimal.ZERO, Decimal::add);

                // For example, with ForAtLeast(3), lines of 1 and 1 sum to 2 and fail, while
                // adding another line of 1 makes 3 and matches.
                return condition.matches(summedUnits);
            }

        }

        /**
         * A quantity threshold over every sale whose tags contain the given tag, so one sale
         * counts once even if it belongs to several products with that tag.
         */
        record ProductQuantityWithTag(
                @NonNull TagReference tag,
                @NonNull AmountCondition condition
        ) implements WhenWithAmountCondition {

            public ProductQuantityWithTag {
                Objects.requireNonNull(tag);
                Objects.requireNonNull(condition);
            }

            @Override
            public boolean matches(@NonNull ReceiptResult receipt) {
                // Quantities from all sales carrying the tag are added together. With no tagged
                // sale, the condition is tested against zero.
                final var summedUnits =
                        receipt.sales()
                               .filter(sale -> sale.tags().contains(tag()))
                               .map(SaleResult::total)
                               .map(ItemTotal::quantity)
                               .reduce(Decimal.ZERO, Decimal::add);

                // For example, with ForAtLeast(4) and tagged lines of quantity 1.5 and 2.5, the
                // sum 4 matches.
                return condition.matches(summedUnits);
            }

        }

        /**
         * A revenue threshold over tagged sales. The amount is the sum of each sale's base price,
         * in spite of the local variable's name.
         */
        record ProductRevenueWithTag(
                @NonNull TagReference tag,
                @NonNull AmountCondition condition
        ) implements WhenWithAmountCondition {

            public ProductRevenueWithTag {
                Objects.requireNonNull(tag);
                Objects.requireNonNull(condition);
            }

            @Override
            public boolean matches(@NonNull ReceiptResult receipt) {
                // This sums the base price of every tagged sale, not the quantity. With no tagged
                // sale, the condition is tested against zero.
                final var summedUnits =
                        receipt.sales()
                               .filter(sale -> sale.tags().contains(tag()))
                               .map(SaleResult::total)
                               .map(ItemTotal::price)
                               .map(PriceSum::base)
                               .reduce(Decimal.ZERO, Decimal::add);

                // For example, with ForAtLeast(20), tagged sales with bases 12 and 7.50 sum to
                // 19.50 and do not match.
                return condition.matches(summedUnits);
            }

        }

        /**
         * A binary conjunction of two Combinable triggers. Deeper trees arise from chaining and(),
         * which nests to the left.
         */
        record And(
                @NonNull Combinable first,
                @NonNull Combinable second
        ) implements Combinable {

            /**
             * Both operands must be present. A null from a caller surfaces here as
             * NullPointerException, not later during matching.
             */
            public And {
                Objects.requireNonNull(first);
                Objects.requireNonNull(second);
            }

            @Override
            public @NonNull Stream<@NonNull When> stream() {
                // The leaves come in first-then-second order. Nested And nodes are flattened
                // recursively through their own stream().
                return Stream.concat(first().stream(), second().stream());
            }

            @Override
            public boolean matches(@NonNull ReceiptResult receipt) {
                // Short-circuits, so second is not evaluated once first fails.
                return first().matches(receipt) && second().matches(receipt);
            }

        }

        /**
         * The trigger with no conditions. It matches every receipt and contributes no leaves when
         * triggers are combined.
         */
        record Always() implements Trigger {

            @Override
            public @NonNull Stream<@NonNull When> stream() {
                // An empty leaf stream is what lets combineAllOf drop Always inputs instead of
                // ANDing them in.
                return Stream.empty();
            }

            @Override
            public boolean matches(@NonNull ReceiptResult receipt) {
                // No receipt data is read, so this holds even before totals are calculated.
                return true;
            }

        }

        /**
         * The shared instance returned by combineAllOf. Trigger.of creates a new Always instead,
         * but a record with no components compares equal to every other instance of that record.
         */
        Always ALWAYS = new Always();

        /**
         * Each implementation reads only the given receipt and keeps no state between calls.
         */
        boolean matches(@NonNull ReceiptResult receipt);

        /**
         * Yields the When leaves of this trigger in left-to-right order. For Always the stream is
         * empty, and for a single When it contains only that When.
         */
        Stream<@NonNull When> stream();

        /**
         * Collects the coupon numbers from every When leaf of this trigger, including those nested
         * in And, and skips empty ones.
         */
        default Stream<@NonNull String> externalCouponNumbers() {
            // For example, And(coupon "A", And(revenue rule, coupon "")) yields only "A". The
            // revenue leaf is dropped by the type filter, and the empty number is dropped by the
            // final filter.
            return stream().filter(ReceiptHasExternalCouponNumber.class::isInstance)
                           .map(ReceiptHasExternalCouponNumber.class::cast)
                           .map(ReceiptHasExternalCouponNumber::number)
                           .filter(Predicate.not(String::isEmpty));
        }

        /**
         * The inputs are flattened into their When leaves before being ANDed. An Always input
         * therefore adds nothing, and the result is ALWAYS when no leaf remains.
         */
        static Trigger combineAllOf(@NonNull Collection<? extends Trigger> triggers) {

            // Nested structure is not kept. For example, the inputs [And(a, b), ALWAYS, c] flatten
            // to a, b, c and are rebuilt as And(And(a, b), c). An empty collection gives ALWAYS.
            return triggers.stream()
                           .<Combinable>flatMap(Promotion.Trigger::stream)
                           .reduce(Combinable::and)
                           .<Trigger>map(Function.identity())
                           .orElse(ALWAYS);

        }

        /**
         * Assembles a trigger from separately stored optional conditions. The argument order fixes
         * the AND order and therefore which condition short-circuits first.
         */
        static Trigger of(@NonNull Collection<@NonNull CustomerGroupReference> customerGroups,
                          @NonNull Collection<@NonNull CustomerReference> customers,
                          @NonNull String externalCouponNumber,
                          @NonNull Maybe<ProductQuantityOf> productQuantity,
                          @NonNull Maybe<ReceiptProductQuantity> receiptProductQuantity,
                          @NonNull Maybe<ReceiptRevenue> receiptRevenue,
                          @NonNull Maybe<ProductQuantityWithTag> tagQuantity,
                          @NonNull Maybe<ProductRevenueWithTag> tagRevenue) {

            // Each condition is optional. An empty collection, an empty coupon string or an absent
            // Maybe adds no condition rather than a condition that never matches. The conditions
            // that remain are ANDed left to right in the listed order. If none remain, the trigger
            // always matches.
            return Stream.<Stream<? extends Combinable>>of(customerGroups.isEmpty() ? Stream.<When>empty()
                                                      : Stream.<Combinable>of(
                                                              new ReceiptCustomerGroupsOneOf(new SelectionSet.IncludeOrAll<>(
                                                                      customerGroups))),
                             customers.isEmpty() ? Stream.<When>empty()
                                                 : Stream.<Combinable>of(new ReceiptCustomerOneOf(
                                                         new SelectionSet.IncludeOrAll<>(customers))),
                             externalCouponNumber.isEmpty() ? Stream.<When>empty()
                                                            : Stream.<Combinable>of(new ReceiptHasExternalCouponNumber(
                                                                    externalCouponNumber)),
                             productQuantity.stream(),
                             receiptProductQuantity.stream(),
                             receiptRevenue.stream(),
                             tagQuantity.stream(),
                             tagRevenue.stream()
                        )
                        .<Combinable>flatMap(Function.identity())
                        .reduce(Combinable::and)
                        .<Trigger>map(Function.identity())
                        .orElseGet(Always::new);

        }

    }

    /**
     * The persisted promotion kinds. Each constant decides which concrete promotion class
     * createPromotion builds.
     */
    enum Type {

        BONUS_ITEMS,
        BONUS_POINTS_CASHIER,
        BONUS_POINTS_CUSTOMER,
        COUPON_DISCOUNT,
        IMMEDIATE_DISCOUNT,
        STAMPS;

        /**
         * The switch has no default branch and covers every constant, so adding a type fails
         * compilation until a case is added.
         */
        public Promotion createPromotion(@NonNull PromotionReference reference,
                                         boolean deactivated,
                                         @NonNull Validity validity,
                                         @NonNull Set<InfoText.@NonNull Defined> receiptInfoTexts,
                                         @NonNull Trigger trigger,
                                         @NonNull Maybe<CouponDiscountPromotion.CouponConfiguration> couponConfiguration,
                                         @NonNull Maybe<BonusItemPromotion.BonusItemsBenefit> bonusItems,
                                         @NonNull Maybe<BonusPointsPromotion.BonusPointsBenefit> bonusPoints,
                                         @NonNull Maybe<DiscountBenefit> discount,
                                         @NonNull Maybe<StampsPromotion.StampsBenefit> stamps) {

            // Only the benefit that belongs to this type is used, and the other benefit arguments
            // are ignored. A missing benefit falls back to that benefit's default, zero or none
            // value instead of failing.
            return switch (this) {
                // Only bonusItems is read. A promotion with no configured bonus items gets
                // BonusItemsBenefit.DEFAULT.
                case BONUS_ITEMS -> new BonusItemPromotion(reference,
                                                           deactivated,
                                                           validity,
                                                           receiptInfoTexts,
                                                           trigger,
                                                           bonusItems.orElse(BonusItemPromotion.BonusItemsBenefit.DEFAULT)
                );
                // Both bonus point types read the same bonusPoints argument. Whether the customer
                // or the cashier variant is built depends only on the enum constant.
                case BONUS_POINTS_CUSTOMER -> new CustomerBonusPointsPromotion(reference,
                                                                               deactivated,
                                                                               validity,
                                                                               receiptInfoTexts,
                                                                               trigger,
                                                                               bonusPoints.orElse(BonusPointsPromotion.BonusPointsBenefit.ZERO)
                );
                case BONUS_POINTS_CASHIER -> new CashierBonusPointsPromotion(reference,
                                                                             deactivated,
                                                                             validity,
                                                                             receiptInfoTexts,
                                                                             trigger,
                                                                             bonusPoints.orElse(BonusPointsPromotion.BonusPointsBenefit.ZERO)
                );
                // The only type that reads two optional arguments. The coupon configuration and
                // the discount fall back to their defaults independently of each other.
                case COUPON_DISCOUNT -> new CouponDiscountPromotion(reference,
                                                                    deactivated,
                                                                    validity,
                                                                    receiptInfoTexts,
                                                                    trigger,
                                                                    couponConfiguration.orElse(CouponDiscountPromotion.CouponConfiguration.DEFAULT),
                                                                    discount.orElse(DiscountBenefit.NONE)
                );
                // Reads only the discount. A missing discount becomes DiscountBenefit.NONE, so the
                // promotion is still created and can be selected.
                case IMMEDIATE_DISCOUNT -> new ImmediateDiscountPromotion(reference,
                                                                          deactivated,
                                                                          validity,
                                                                          receiptInfoTexts,
                                                                          trigger,
                                                                          discount.orElse(DiscountBenefit.NONE)
                );
                // Reads only stamps. A missing stamps benefit becomes StampsBenefit.ZERO.
                case STAMPS -> new StampsPromotion(reference,
                                                   deactivated,
                                                   validity,
                                                   receiptInfoTexts,
                                                   trigger,
                                                   stamps.orElse(StampsPromotion.StampsBenefit.ZERO)
                );
            };

        }

    }

    /**
     * Holds two groups of limits. The calendar limits (date, weekday, day of month and time of
     * day) are checked by isValidAt, and the receipt limits (organizational unit and POS type) by
     * matches.
     */
    record Validity(
            @NonNull Limit<@NonNull LocalDate> dateInterval,
            SelectionSet.@NonNull IncludeOrAll<DayOfWeek> daysOfWeek,
            SelectionSet.@NonNull IncludeOrAll<Integer> daysOfMonth,
            @NonNull Limit<@NonNull LocalTime> timeOfDayInterval,
            SelectionSet<OrganizationalUnitReference> organizationalUnits,
            SelectionSet.IncludeOrAll<Pos.Type> posTypes
    ) implements Serializable {

        /**
         * Matches at every date and time, in every organizational unit and on every POS type.
         */
        public static final Validity ALWAYS = new Validity(new Limit.Unlimited<>(),
                                                           new SelectionSet.IncludeOrAll<>(),
                                                           new SelectionSet.IncludeOrAll<>(),
                                                           new Limit.Unlimited<>(),
                                                           new SelectionSet.IncludeOrAll<>(),
                                                           new SelectionSet.IncludeOrAll<>()
        );

        /**
         * Every limit is required. An absence of restriction is expressed through Limit.Unlimited
         * or an empty IncludeOrAll, as in ALWAYS, never through null.
         */
        public Validity {
            Objects.requireNonNull(dateInterval);
            Objects.requireNonNull(daysOfWeek);
            Objects.requireNonNull(daysOfMonth);
            Objects.requireNonNull(timeOfDayInterval);
            Objects.requireNonNull(organizationalUnits);
            Objects.requireNonNull(posTypes);
        }

        /**
         * Checks the receipt-dependent limits: organizational unit and POS type. The calendar
         * limits live in isValidAt, so promotions can be filtered by time before any receipt is
         * available.
         */
        public boolean matches(@NonNull ReceiptResult receipt) {

            // The organizational unit is checked first, so the POS type is only consulted when the
            // unit is in the set.
            return organizationalUnits().contains(receipt.organizationalUnit().reference())
                   && posTypes().contains(receipt.pos().type());

        }

        public boolean isValidAt(@NonNull OffsetDateTime dateTime) {
            // The offset is dropped and the local wall-clock date and time of that offset are
            // checked.
            return isValidAt(dateTime.toLocalDateTime());
        }

        /**
         * All four calendar limits must hold. Checking stops at the first one that fails.
         */
        public boolean isValidAt(@NonNull LocalDateTime dateTime) {

            // For example, if daysOfMonth includes only 31, a promotion is never valid in a 30-day
            // month, because getDayOfMonth yields 1 to 30 there. The time of day is checked
            // against the same local time as the date.
            return dateInterval().contains(dateTime.toLocalDate())
                   && daysOfWeek().contains(dateTime.getDayOfWeek())
                   && daysOfMonth().contains(dateTime.getDayOfMonth())
                   && timeOfDayInterval().contains(dateTime.toLocalTime());

        }

    }

    /**
     * The benefit that the type-specific modification applies once the trigger and validity checks
     * pass.
     */
    @NonNull
    PromotionBenefit benefit();

    /**
     * Read twice by modification: once before time filtering, and again when each level's lists
     * are built. A promotion deactivated on the receipt itself is filtered separately through
     * deactivatedPromotions.
     */
    boolean deactivated();

    /**
     * Info texts that are attached to the receipt for this promotion.
     */
    @NonNull
    Collection<InfoText.@NonNull Defined> receiptInfoTexts();

    /**
     * Must be comparable, because modification sorts promotions with Comparator.comparing on it to
     * get a deterministic discount order.
     */
    @Override
    @NonNull
    PromotionReference reference();

    /**
     * The DiscountLevel is turned into an int with the given configuration, so the same level can
     * resolve differently under different configurations.
     */
    default DiscountOrigin.@NonNull OfPromotion toDiscountOrigin(boolean receiptDiscount,
                                                                 @NonNull DiscountLevel discountLevel,
                                                                 @NonNull DiscountLevelConfiguration discountLevelConfiguration,
                                                                 int iterationCount) {

        // Resolves the level to an int through the given configuration before building the origin.
        return toDiscountOrigin(receiptDiscount, discountLevel.toInt(discountLevelConfiguration), iterationCount);

    }

    /**
     * The discount origin gets this promotion's reference and its name, together with the caller's
     * flag, level and iteration count.
     */
    default DiscountOrigin.@NonNull OfPromotion toDiscountOrigin(boolean receiptDiscount,
                                                                 int discountLevel,
                                                                 int iterationCount) {

        // The discount origin's name is always taken from the promotion reference.
        return new DiscountOrigin.OfPromotion(reference(),
                                              discountLevel,
                                              reference().name(),
                                              receiptDiscount,
                                              iterationCount
        );

    }

    /**
     * Evaluated against the receipt after totals have been recalculated for the current level,
     * never against the receipt as first passed in.
     */
    @NonNull
    Trigger trigger();

    /**
     * isValidAt is used once, when the modification is built. matches is used per receipt inside
     * each level.
     */
    @NonNull
    Validity validity();

    /**
     * Builds one receipt modification per discount level found among the given promotions. Each
     * level filters and applies its own promotions lazily when given a receipt.
     */
    static @NonNull LayeredDiscountModification modification(@NonNull Collection<@NonNull Promotion> promotions,
                                                            @NonNull OffsetDateTime time,
                                                            @NonNull DiscountingConfiguration discountingConfiguration,
                                                            PromotionCard.@NonNull Configuration systemPromotionCardConfiguration,
                                                            @NonNull Localization localization) {

        // Only promotions that are active and valid at the given time are kept, grouped by
        // resolved discount level. The sort runs before grouping so that every level's list keeps
        // reference order.
        final var timeValidPromotionsByLevel =
                promotions.stream()
                          .filter(Predicate.not(Promotion::deactivated))
                          .filter(promotion -> promotion.validity().isValidAt(time))
                          .sorted(Comparator.comparing(Promotion::reference)) // for deterministic discount order
                          .collect(Collectors.groupingBy(discountLevelOfPromotion(discountingConfiguration
                                                                               .systemDiscountLevelConfiguration())));

        // The key set lists only levels with at least one time-valid promotion, and it includes
        // Integer.MAX_VALUE if any non-layered promotion survived. For a level with no remaining
        // promotions the receipt is not recalculated, but the six type modifications still run
        // with empty lists. Each modification is joined with andThen, so the modifications apply
        // as immediate discount, coupon discount, stamps, customer bonus points, cashier bonus
        // points and then bonus items, each one receiving the previous one's output.
        return new LayeredDiscountModification(timeValidPromotionsByLevel.keySet(), discountLevel -> receipt -> {

            // Do not use already deactivated promotions for updating the receipt ...
            final var validPromotions = timeValidPromotionsByLevel.getOrDefault(discountLevel, List.<Promotion>of())
                                                                  .stream()
                                                                  .filter(promotion -> !receipt.base()
                                                                                               .deactivatedPromotions()
                                                                                               .contains(promotion.reference()))
                                                                  .toList();

            // ... but make sure to be up to date when checking their triggers.
            final var updatedReceipt = validPromotions.isEmpty() ?
                                       receipt :
                                       ReceiptMutation.calculateTotals().apply(receipt);

            // All six lists are built before any modification runs, so every trigger and validity
            // check sees the receipt as it was at the start of this level. Discounts applied
            // within the same level never affect another promotion's trigger.
            return Stream.<UnaryOperator<ReceiptResult>>of(
                                 ImmediateDiscountPromotion.modification(
                                         validPromotions.stream()
                                                        .filter(Predicate.not(Promotion::deactivated))
                                                        .filter(promotion -> promotion.validity().matches(updatedReceipt))
                                                        .filter(promotion -> promotion.trigger().matches(updatedReceipt))
                                                        .sorted(Comparator.comparing(Promotion::reference)) // for deterministic discount order
                                                        .filter(ImmediateDiscountPromotion.class::isInstance)
                                                        .map(ImmediateDiscountPromotion.class::cast)
                                                        .toList(),
                                         time,
                                         discountingConfiguration,
                                         discountLevel
                                 ),
                                 CouponDiscountPromotion.modification(
                                         validPromotions.stream()
                                                        .filter(Predicate.not(Promotion::deactivated))
                                                        .filter(promotion -> promotion.validity().matches(updatedReceipt))
                                                        .filter(promotion -> promotion.trigger().matches(updatedReceipt))
                                                        .sorted(Comparator.comparing(Promotion::reference)) // for deterministic discount order
                                                        .filter(CouponDiscountPromotion.class::isInstance)
                                                        .map(CouponDiscountPromotion.class::cast)
                                                        .toList()
                                 ),
                                 StampsPromotion.modification(
                                         validPromotions.stream()
                                                        .filter(Predicate.not(Promotion::deactivated))
                                                        .filter(promotion -> promotion.validity().matches(updatedReceipt))
                                                        .filter(promotion -> promotion.trigger().matches(updatedReceipt))
                                                        .sorted(Comparator.comparing(Promotion::reference)) // for deterministic discount order
                                                        .filter(StampsPromotion.class::isInstance)
                                                        .map(StampsPromotion.class::cast)
                                                        .toList(),
                                         systemPromotionCardConfiguration,
                                         discountingConfiguration
                                 ),
                                 CustomerBonusPointsPromotion.modification(
                                         validPromotions.stream()
                                                        .filter(Predicate.not(Promotion::deactivated))
                                                        .filter(promotion -> promotion.validity().matches(updatedReceipt))
                                                        .filter(promotion -> promotion.trigger().matches(updatedReceipt))
                                                        .sorted(Comparator.comparing(Promotion::reference)) // for deterministic discount order
                                                        .filter(CustomerBonusPointsPromotion.class::isInstance)
                                                        .map(CustomerBonusPointsPromotion.class::cast)
                                                        .toList()
                                 ),
                                 CashierBonusPointsPromotion.modification(
                                         validPromotions.stream()
                                                        .filter(Predicate.not(Promotion::deactivated))
                                                        .filter(promotion -> promotion.validity().matches(updatedReceipt))
                                                        .filter(promotion -> promotion.trigger().matches(updatedReceipt))
                                                        .sorted(Comparator.comparing(Promotion::reference)) // for deterministic discount order
                                                        .filter(CashierBonusPointsPromotion.class::isInstance)
                                                        .map(CashierBonusPointsPromotion.class::cast)
                                                        .toList()
                                 ),
                                 BonusItemPromotion.modification(
                                         validPromotions.stream()
                                                        .filter(Predicate.not(Promotion::deactivated))
                                                        .filter(promotion -> promotion.validity().matches(updatedReceipt))
                                                        .filter(promotion -> promotion.trigger().matches(updatedReceipt))
                                                        .sorted(Comparator.comparing(Promotion::reference)) // for deterministic discount order
                                                        .filter(BonusItemPromotion.class::isInstance)
                                                        .map(BonusItemPromotion.class::cast)
                                                        .toList(),
                                         discountingConfiguration,
                                         localization,
                                         time
                                 )
                         )
                         .reduce((first, second) -> first.andThen(second)::apply)
                         .map(modifications -> modifications.apply(updatedReceipt))
                         .orElse(updatedReceipt);

        });

    }

    /**
     * Non-layered promotions have no layer, so they all fall into a single group keyed
     * Integer.MAX_VALUE instead of a configured level.
     */
    private static Function<@NonNull Promotion, @NonNull Integer> discountLevelOfPromotion(@NonNull DiscountLevelConfiguration configuration) {
        // Only the resolved level matters here, so an Exclusive and a Default layer that resolve
        // to the same int share one group. Because every non-layered promotion maps to
        // Integer.MAX_VALUE, all of them share a single group.
        return promotion -> promotion instanceof LayeredPromotion layered ?
                            layered.layer().discountLevel().toInt(configuration) :
                            Integer.MAX_VALUE;
    }

}
