/*
 * Models which receipt items a promotion works on: an immutable set of selections, plus a cap on
 * how many times the promotion may repeat and two sum limits on quantity and price. Each selection
 * combines four parts: a criterion that tests an item, an order for the matched items, a division
 * of them, and a division of the sub-selection. Criteria and divisions are closed (sealed)
 * families of records. Callers handle them through mapType, passing one function per variant, and
 * the variant picks its own function. QuantityDivisibility turns a smallest divisible unit into a
 * rounding operator for quantities. Every constructor turns its collections into immutable copies
 * and rejects null components, so later readers never need null checks.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.io.Serializable;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.Limit;
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference;
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.masterdata.SectorReference;
import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

/**
 * Represents either a selection of items or a criterion for a promotion.
 */
public record ItemSelectionSet(
  List<@NonNull ItemSelection> selections,
  MaxIterationsCalculation maxIterationsCalculation,
  Limit<@NonNull Decimal> sumLimitRangeQuantity,
  Limit<@NonNull Decimal> sumLimitRangePrice
) implements Serializable {
  
  /**
   * One selection inside the set. The criterion decides which items match, the order says how the
   * matches are sorted, and the two divisions are carried along for the code that splits them up.
   */
  public record ItemSelection(
    ItemDivision itemDivision,
    ItemOrder itemOrder,
    ItemCriterion itemCriterion,
    ItemDivision subSelectionDivision) implements Serializable {
    /**
     * Matches every item, keeps their order and applies no division; the three-argument
     * constructor also fills subSelectionDivision with All.
     */
    public static final ItemSelection ALL = new ItemSelection(new ItemDivision.All(), ItemOrder.KEEP_AS_IT_IS, new ItemCriterion.All());
    
    public ItemSelection(ItemDivision itemDivision, ItemOrder itemOrder, ItemCriterion itemCriterion) {
      // When no sub-selection division is given, it defaults to All.
      this(itemDivision, itemOrder, itemCriterion, new ItemDivision.All());
    }
    
    /**
     * Rejects null components, so callers of mapType and externalCouponNumbers can use the parts
     * directly.
     */
    public ItemSelection {
      Objects.requireNonNull(itemDivision);
      Objects.requireNonNull(itemOrder);
      Objects.requireNonNull(itemCriterion);
      Objects.requireNonNull(subSelectionDivision);
    }
    
    /**
     * Delegates to the criterion; only OfExternalCouponNumbers overrides the empty default, so
     * every other criterion yields an empty stream.
     */
    public Stream<@NonNull String> externalCouponNumbers() {
      return itemCriterion.externalCouponNumbers();
    }
    
    /**
     * Returns a copy that differs only in its order; the divisions and the criterion are reused as
     * they are.
     */
    public ItemSelection withItemOrder(ItemOrder newItemOrder) {
      return new ItemSelection(itemDivision, newItemOrder, itemCriterion, subSelectionDivision);
    }
  }
  
  /**
   * Holds the rounding applied to item quantities; both public constructors end up here.
   */
  public static record QuantityDivisibility(Rounding rounding) implements Serializable {
    public static sealed interface Rounding extends UnaryOperator<@NonNull Decimal>, Serializable permits Free, WholesOf, ScaleUp {
      /**
       * Chooses a rounding from the unit. Zero gives Free. A unit equal to its own ulp, such as 1
       * or 0.01, gives ScaleUp at the unit's scale. Any other unit, such as 0.25, gives WholesOf
       * with that unit.
       */
      static Rounding of(Decimal smallestDivisibleUnit) {
        // Zero must be caught first because WholesOf would divide by it.
        if (smallestDivisibleUnit.signum() == 0) {
          return new Free();
        }
        // The sign is dropped, so a unit of -0.5 behaves exactly like 0.5.
        final Decimal smallestDivisibleUnitNormalized = smallestDivisibleUnit.abs();
        return smallestDivisibleUnitNormalized.compareTo(smallestDivisibleUnitNormalized.ulp()) == 0
          ? new ScaleUp(smallestDivisibleUnitNormalized.scale())
          : new WholesOf(smallestDivisibleUnitNormalized);
      }
    }
    
    /**
     * Returns the amount unchanged, so quantities may be split into any fraction.
     */
    private static record Free() implements Rounding {
      @Override
      public Decimal apply(Decimal amount) {
        return amount;
      }
    }

    /**
     * Rounds an amount up to the next whole multiple of the unit. Example: amount 0.6 with unit
     * 0.25 gives 0.6 / 0.25 = 2.4, which rounds UP at scale 0 to 3, and 3 * 0.25 = 0.75.
     */
    private static record WholesOf(Decimal smallestDivisibleUnit) implements Rounding {
      /**
       * Repeats the abs so that direct construction also stores a positive unit, whatever
       * Rounding.of did.
       */
      public WholesOf {
        smallestDivisibleUnit = smallestDivisibleUnit.abs();
      }
      @Override
      public Decimal apply(Decimal amount) {
        return amount.divide(smallestDivisibleUnit, 0, RoundingMode.UP).multiply(smallestDivisibleUnit);
      }
    }

    /**
     * Rounds up to the given number of decimal places. This is the cheap case for units that are
     * one step of their own scale, where no division is needed.
     */
    private static record ScaleUp(int scale) implements Rounding {
      @Override
      public Decimal apply(Decimal amount) {
        // RoundingMode.UP rounds away from zero, so a negative amount grows in magnitude instead
        // of moving towards zero.
        return amount.setScale(scale, RoundingMode.UP);
      }
      @Override
      public String toString() {
        // Prints itself as WholesOf of one unit at this scale, so WHOLES and a WholesOf(1) built
        // by hand read the same in output.
        return new WholesOf(Decimal.valueOf(1L, scale)).toString();
      }
    }
    
    /** Items can be subdivided freely, i.e. "1 l Cola" may become "0.4 l Cola" and "0.6 l Cola" */
    public final static QuantityDivisibility FREE = new QuantityDivisibility(Decimal.ZERO);
    
    /** Items can only be divided into whole units, i.e. "2 Crackers" may become "1 Cracker" and "1 Cracker" but not "0.5 Cracker" and "1.5 Cracker" */
    public final static QuantityDivisibility WHOLES = new QuantityDivisibility(Decimal.ONE);
    
    /**
     * Converts the unit via Rounding.of; FREE and WHOLES below are built through this constructor.
     */
    public QuantityDivisibility(Decimal smallestDivisibleUnit) {
      this(Rounding.of(smallestDivisibleUnit));
    }
    
    public QuantityDivisibility {
      Objects.requireNonNull(rounding);
    }
    
    /**
     * Shows only the rounding, so two divisibilities that round alike print alike.
     */
    public String toString() {
      return rounding.toString();
    }
  }
  
  /**
   * A test on an item, with a not flag that inverts it. Only the Of variants hold data; All and
   * Nothing are each other's negation.
   */
  public sealed interface ItemCriterion extends Serializable {
    public enum Type {
      ALL,
      COMMODITY_GROUP,
      COUPON_NUMBER,
      NONE,
      PRODUCT,
      SECTOR,
      TAG,
      ;
      /**
       * ALL and NONE ignore every collection and absorb the not flag by swapping into each other.
       * Every other type reads only its own collection, and that collection must not be null or
       * hold nulls, because its record copies it with Set.copyOf.
       */
      public ItemCriterion createItemCriterion(
        Collection<? extends @NonNull CommodityGroupReference> commodityGroups,
        Collection<@NonNull String> couponNumbers,
        Collection<? extends @NonNull ProductReference> products,
        Collection<? extends @NonNull SectorReference> sectors,
        Collection<? extends @NonNull TagReference> tags,
        boolean not
      ) {
        return switch (this) {
          case ALL            -> not ? new Nothing() : new All();
          case NONE           -> not ? new All() : new Nothing();

          case COMMODITY_GROUP -> new OfCommodityGroups(commodityGroups, not);
          case COUPON_NUMBER   -> new OfExternalCouponNumbers(couponNumbers, not);
          case PRODUCT         -> new OfProducts(products, not);
          case SECTOR          -> new OfSectors(sectors, not);
          case TAG             -> new OfTags(tags, not);
        };
      };
    };
    
    /**
     * Matches everything; its not flag is false.
     */
    public static record All() implements ItemCriterion {
      @Override
      public <T> T mapType(
        Function<All, T> allMapping,
        Function<Nothing, T> nothingMapping,
        Function<OfCommodityGroups, T> ofCommodityGroupsMapping,
        Function<OfProducts, T> ofProductsMapping,
        Function<OfSectors, T> ofSectorsMapping,
        Function<OfTags, T> ofTagsMapping,
        Function<OfExternalCouponNumbers, T> ofExternalCouponNumbersMapping
      ) {
        return allMapping.apply(this);
      }
      @Override
      public Nothing negate() {
        return new Nothing();
      }
      @Override
      public boolean not() {
        return false;
      }
      
      
    }
    /**
     * Its not flag is true, which is what lets match return false for it even though its mapping
     * yields true.
     */
    public static record Nothing() implements ItemCriterion {
      @Override
      public <T> T mapType(
        Function<All, T> allMapping,
        Function<Nothing, T> nothingMapping,
        Function<OfCommodityGroups, T> ofCommodityGroupsMapping,
        Function<OfProducts, T> ofProductsMapping,
        Function<OfSectors, T> ofSectorsMapping,
        Function<OfTags, T> ofTagsMapping,
        Function<OfExternalCouponNumbers, T> ofExternalCouponNumbersMapping
      ) {
        return nothingMapping.apply(this);
      }
      @Override
      public All negate() {
        return new All();
      }
      @Override
      public boolean not() {
        return true;
      }
    }
    public static record OfCommodityGroups(Collection<? extends @NonNull CommodityGroupReference> commodityGroups, boolean not) implements ItemCriterion {
      public OfCommodityGroups(Collection<? extends @NonNull CommodityGroupReference> commodityGroups) { this(commodityGroups, false); }
      public OfCommodityGroups {
        // Set.copyOf removes duplicates, makes the set immutable and throws on null elements, so
        // equality compares contents and ignores order.
        commodityGroups = Set.copyOf(commodityGroups);
      }
      
      @Override
      public <T> T mapType(
        Function<All, T> allMapping,
        Function<Nothing, T> nothingMapping,
        Function<OfCommodityGroups, T> ofCommodityGroupsMapping,
        Function<OfProducts, T> ofProductsMapping,
        Function<OfSectors, T> ofSectorsMapping,
        Function<OfTags, T> ofTagsMapping,
        Function<OfExternalCouponNumbers, T> ofExternalCouponNumbersMapping
      ) {
        return ofCommodityGroupsMapping.apply(this);
      }
      @Override
      public OfCommodityGroups negate() {
        // Negation keeps the same groups and only flips the flag.
        return new OfCommodityGroups(commodityGroups, !not);
      }
      
      /**
       * Membership ignores the not flag; the caller has to apply it, as match does.
       */
      public boolean contains(CommodityGroupReference commodityGroup) {
        return commodityGroups.contains(commodityGroup);
      }
    }
    public static record OfSectors(Collection<? extends @NonNull SectorReference> sectors, boolean not) implements ItemCriterion {
      public OfSectors(Collection<? extends @NonNull SectorReference> sectors) { this(sectors, false); }
      public OfSectors {
        sectors = Set.copyOf(sectors);
      }
      @Override
      public <T> T mapType(
        Function<All, T> allMapping,
        Function<Nothing, T> nothingMapping,
        Function<OfCommodityGroups, T> ofCommodityGroupsMapping,
        Function<OfProducts, T> ofProductsMapping,
        Function<OfSectors, T> ofSectorsMapping,
        Function<OfTags, T> ofTagsMapping,
        Function<OfExternalCouponNumbers, T> ofExternalCouponNumbersMapping
      ) {
        return ofSectorsMapping.apply(this);
      }
      @Override
      public OfSectors negate() {
        // Same pattern as the other Of variants: same sectors, flipped flag.
        return new OfSectors(sectors, !not);
      }
      
      public boolean contains(SectorReference sector) {
        return sectors.contains(sector);
      }
    }
    public static record OfProducts(Collection<? extends @NonNull ProductReference> products, boolean not) implements ItemCriterion {
      /**
       * The varargs form goes through List.of, which rejects null entries before the set copy.
       */
      public OfProducts(@NonNull ProductReference... products) { this(List.of(products)); }
      public OfProducts(Collection<? extends @NonNull ProductReference> products) { this(products, false); }
      public OfProducts {
        // The stored set is immutable and free of duplicates, whatever collection was passed in.
        products = Set.copyOf(products);
      }
      @Override
      public <T> T mapType(
        Function<All, T> allMapping,
        Function<Nothing, T> nothingMapping,
        Function<OfCommodityGroups, T> ofCommodityGroupsMapping,
        Function<OfProducts, T> ofProductsMapping,
        Function<OfSectors, T> ofSectorsMapping,
        Function<OfTags, T> ofTagsMapping,
        Function<OfExternalCouponNumbers, T> ofExternalCouponNumbersMapping
      ) {
        return ofProductsMapping.apply(this);
      }
      @Override
      public OfProducts negate() {
        // Only the flag changes; contains below still answers for the unnegated set.
        return new OfProducts(products, !not);
      }

      public boolean contains(ProductReference product) {
        return products.contains(product);
      }

    }
    public static record OfTags(Collection<? extends @NonNull TagReference> tags, boolean not) implements ItemCriterion {
      public OfTags(Collection<? extends @NonNull TagReference> tags) { this(tags, false); }
      /**
       * Varargs convenience, with the flag left false.
       */
      public OfTags(@NonNull TagReference... tags) { this(List.of(tags)); }
      public OfTags {
        tags = Set.copyOf(tags);
      }

      @Override
      public OfTags negate() {
        return new OfTags(tags, !not);
      }

      @Override
      public <T> T mapType(
        Function<All, T> allMapping,
        Function<Nothing, T> nothingMapping,
        Function<OfCommodityGroups, T> ofCommodityGroupsMapping,
        Function<OfProducts, T> ofProductsMapping,
        Function<OfSectors, T> ofSectorsMapping,
        Function<OfTags, T> ofTagsMapping,
        Function<OfExternalCouponNumbers, T> ofExternalCouponNumbersMapping
      ) {
        return ofTagsMapping.apply(this);
      }
      
      /**
       * True when at least one criterion tag is among the item's tags; an empty criterion set
       * therefore never matches. The not flag is not applied here.
       */
      public boolean contains(Set<@NonNull TagReference> itemTags) {
        return tags.stream().anyMatch(itemTags::contains);
      }
    }
    public static record OfExternalCouponNumbers(Collection<@NonNull String> numbers, boolean not) implements ItemCriterion {
      /**
       * Wraps a single coupon number; Set.of throws if it is null.
       */
      public OfExternalCouponNumbers(String number) { this(Set.of(number)); }
      public OfExternalCouponNumbers(Collection<@NonNull String> numbers) { this(numbers, false); }
      public OfExternalCouponNumbers {
        numbers = Set.copyOf(numbers);
      }

      @Override
      public OfExternalCouponNumbers negate() {
        return new OfExternalCouponNumbers(numbers, !not);
      }

      @Override
      public <T> T mapType(
        Function<All, T> allMapping,
        Function<Nothing, T> nothingMapping,
        Function<OfCommodityGroups, T> ofCommodityGroupsMapping,
        Function<OfProducts, T> ofProductsMapping,
        Function<OfSectors, T> ofSectorsMapping,
        Function<OfTags, T> ofTagsMapping,
        Function<OfExternalCouponNumbers, T> ofExternalCouponNumbersMapping
      ) {
        return ofExternalCouponNumbersMapping.apply(this);
      }
      
      /**
       * Plain membership, independent of the not flag.
       */
      public boolean contains(String number) {
        return numbers.contains(number);
      }
      
      /**
       * The only override of the default: it reports the numbers even when the criterion is
       * negated.
       */
      @Override
      public Stream<@NonNull String> externalCouponNumbers() {
        return numbers.stream();
      }
    }

    /**
     * Default for criteria that do not restrict by coupon number.
     */
    public default Stream<@NonNull String> externalCouponNumbers() {
      return Stream.empty();
    }
    /**
     * Dispatches on the variant: each implementation calls exactly one of the functions, the one
     * for its own type, and returns its result.
     */
    public <T> T mapType(
        Function<All, T> allMapping,
        Function<Nothing, T> nothingMapping,
        Function<OfCommodityGroups, T> ofCommodityGroupsMapping,
        Function<OfProducts, T> ofProductsMapping,
        Function<OfSectors, T> ofSectorsMapping,
        Function<OfTags, T> ofTagsMapping,
        Function<OfExternalCouponNumbers, T> ofExternalCouponNumbersMapping
    );
    /**
     * All and Nothing both map to true before the flag is applied, so the flag of Nothing turns
     * it to false. For the Of variants, the caller's mapping result is inverted when not() is
     * true.
     */
    public default boolean match(
        Function<OfCommodityGroups, Boolean> ofCommodityGroupsMapping,
        Function<OfProducts, Boolean> ofProductsMapping,
        Function<OfSectors, Boolean> ofSectorsMapping,
        Function<OfTags, Boolean> ofTagsMapping,
        Function<OfExternalCouponNumbers, Boolean> ofExternalCouponNumbersMapping
    ) {
      // Worked case: OfProducts with not true, where the mapping says the item is listed, gives
      // true != true, which is false. Nothing gives true != true, which is also false.
      return mapType(__ -> true, __ -> true,
        ofCommodityGroupsMapping, ofProductsMapping, ofSectorsMapping, ofTagsMapping, ofExternalCouponNumbersMapping)
        != not();
    }
    /**
     * Each variant narrows the return type; applying negate twice gives back an equal criterion.
     */
    public ItemCriterion negate();
    /**
     * All returns false and Nothing returns true; the Of variants return their stored flag.
     */
    boolean not();
  }
  
  public static enum ItemOrder {
    KEEP_AS_IT_IS,
    PRICE_ASCENDING,
    PRICE_DESCENDING,
    ;
  }

  /**
   * How matched items are split: not at all, per quantity or price, or up to a quantity or price.
   * The price variants also carry a divisibility for the quantities they split.
   */
  public static sealed interface ItemDivision extends Serializable {
    public static enum Type {
      ALL,
      PRICE, QUANTITY,
      UP_TO_PRICE, UP_TO_QUANTITY,
      ;
      
      /**
       * The value is ignored for ALL; for any other type a null value fails in the record
       * constructor. Both price types get FREE divisibility, so the quantities they split are not
       * rounded.
       */
      public ItemDivision createItemDivision(Decimal value) {
        return switch (this) {
          case ALL              -> new All();
          case PRICE            -> new PerPriceOf(value, QuantityDivisibility.FREE);
          case QUANTITY         -> new PerQuantityOf(value);
          case UP_TO_PRICE      -> new PerUpToPriceOf(value, QuantityDivisibility.FREE);
          case UP_TO_QUANTITY   -> new PerUpToQuantityOf(value);
        };
      }
    }
        
    /**
     * Carries no value, so mapType uses a supplier instead of a function.
     */
    public record All() implements ItemDivision {
      @Override
      public <T> T mapType(
        Supplier<T> all,
        Function<@NonNull Decimal, T> perQuantityOf,
        Function<@NonNull Decimal, T> perUpToQuantityOf,
        BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perPriceOf,
        BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perUpToPriceOf
      ) {
        return all.get();
      }
    }
    /**
     * The quantity must not be null; nothing here checks its sign.
     */
    public static record PerQuantityOf(Decimal quantity) implements ItemDivision {
      public PerQuantityOf {
        Objects.requireNonNull(quantity);
      }

      @Override
      public <T> T mapType(
        Supplier<T> all,
        Function<@NonNull Decimal, T> perQuantityOf,
        Function<@NonNull Decimal, T> perUpToQuantityOf,
        BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perPriceOf,
        BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perUpToPriceOf
      ) {
        return perQuantityOf.apply(quantity);
      }
    }
    /**
     * Price plus divisibility are passed to the BiFunction together.
     */
    public static record PerPriceOf(Decimal price, QuantityDivisibility quantityDivisibility) implements ItemDivision {
      public PerPriceOf {
        Objects.requireNonNull(price);
        Objects.requireNonNull(quantityDivisibility);
      }

      @Override
      public <T> T mapType(
        Supplier<T> all,
        Function<@NonNull Decimal, T> perQuantityOf,
        Function<@NonNull Decimal, T> perUpToQuantityOf,
        BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perPriceOf,
        BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perUpToPriceOf
      ) {
        return perPriceOf.apply(price, quantityDivisibility);
      }
    }
    /**
     * Stores a quantity like PerQuantityOf, but mapType sends it to its own function so callers
     * can tell the two apart.
     */
    public static record PerUpToQuantityOf(Decimal quantity) implements ItemDivision {
      public PerUpToQuantityOf {
        Objects.requireNonNull(quantity);
      }

      @Override
      public <T> T mapType(
        Supplier<T> all,
        Function<@NonNull Decimal, T> perQuantityOf,
        Function<@NonNull Decimal, T> perUpToQuantityOf,
        BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perPriceOf,
        BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perUpToPriceOf
      ) {
        return perUpToQuantityOf.apply(quantity);
      }
    }
    /**
     * Like PerPriceOf, but it has its own slot in mapType.
     */
    public static record PerUpToPriceOf(Decimal price, QuantityDivisibility quantityDivisibility) implements ItemDivision {
      public PerUpToPriceOf {
        Objects.requireNonNull(price);
        Objects.requireNonNull(quantityDivisibility);
      }
      /**
       * Shortcut that uses FREE divisibility, the same default that createItemDivision uses.
       */
      public PerUpToPriceOf(Decimal price) { this(price, QuantityDivisibility.FREE); }

      @Override
      public <T> T mapType(
        Supplier<T> all,
        Function<@NonNull Decimal, T> perQuantityOf,
        Function<@NonNull Decimal, T> perUpToQuantityOf,
        BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perPriceOf,
        BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perUpToPriceOf
      ) {
        return perUpToPriceOf.apply(price, quantityDivisibility);
      }
    }
    
    /**
     * Callers must supply all five functions; each variant calls only its own.
     */
    public <T> T mapType(
      Supplier<T> all,
      Function<@NonNull Decimal, T> perQuantityOf,
      Function<@NonNull Decimal, T> perUpToQuantityOf,
      BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perPriceOf,
      BiFunction<@NonNull Decimal, @NonNull QuantityDivisibility, T> perUpToPriceOf
    );
  }
  
  /**
   * Limits how often the selections may repeat: without bound, a fixed count, or derived from a
   * nested selection set. Unlike the other families it has no mapType, so callers switch on the
   * record type.
   */
  public static sealed interface MaxIterationsCalculation extends Serializable {
    /**
     * A shared instance; any new Infinite() is equal to it anyway, since records compare by
     * fields.
     */
    public static final Infinite INFINITE = new Infinite();
    
    public record Infinite() implements MaxIterationsCalculation {}
    public record OfCount(int value) implements MaxIterationsCalculation {
      public OfCount {
        // A negative count is stored as its magnitude; Integer.MIN_VALUE has no positive
        // counterpart, so Math.abs leaves it unchanged.
        value = Math.abs(value);
      }
    }
    /**
     * Refers to another selection set, so these sets can nest.
     */
    public record OfItemSelectionSet(ItemSelectionSet value) implements MaxIterationsCalculation {
      public OfItemSelectionSet {
        Objects.requireNonNull(value);
      }
    }
  }
  
  /**
   * One selection that matches every item, with unlimited sums and infinite iterations.
   */
  public static final ItemSelectionSet ALL = new ItemSelectionSet(ItemSelection.ALL);
  
  /**
   * Defaults both sum limits to unlimited and, through the next constructor, the iteration cap to
   * Infinite.
   */
  public ItemSelectionSet(List<@NonNull ItemSelection> selections) { this(selections, new Limit.Unlimited(), new Limit.Unlimited()); }
  
  public ItemSelectionSet(List<@NonNull ItemSelection> selections, Limit<@NonNull Decimal> sumLimitRangeQuantity,  Limit<@NonNull Decimal> sumLimitRangePrice) {
    // Defaults only the iteration cap; withMaxIterationsCalculation can replace it later.
    this(selections, new MaxIterationsCalculation.Infinite(), sumLimitRangeQuantity, sumLimitRangePrice);
  }

  public ItemSelectionSet {
    // List.copyOf throws on a null list or null elements and makes the copy immutable, so changes
    // to the caller's list do not reach this set.
    selections = List.copyOf(selections);
    Objects.requireNonNull(maxIterationsCalculation);
    Objects.requireNonNull(sumLimitRangeQuantity);
    Objects.requireNonNull(sumLimitRangePrice);
  }
  
  /**
   * Package-private varargs form; List.of rejects null entries.
   */
  ItemSelectionSet(@NonNull ItemSelection... selections) {
    this(List.of(selections));
  }
  
  /**
   * @return {@code true} if this instance contains no selections,
   * {@code false} if the instance contains at least one selection
   */
  public boolean isEmpty() {
    return selections.isEmpty();
  }
  
  /**
   * @return Enumeration of all external coupon numbers this instance is restricted to
   */
  public Stream<@NonNull String> externalCouponNumbers() {
    // Joins the numbers of all selections in their list order; the same number can appear more
    // than once if several selections list it.
    return selections.stream().flatMap(ItemSelection::externalCouponNumbers);
  }
  
  public ItemSelectionSet withMaxIterationsCalculation(MaxIterationsCalculation value) {
    // Returns a copy; the selections list is already immutable, so both instances share it.
    return new ItemSelectionSet(selections, value, sumLimitRangeQuantity, sumLimitRangePrice);
  }
  
  static ItemSelectionSet of(ItemDivision itemDivision, ItemCriterion itemCriterion, ItemOrder itemOrder) {
    // Builds a set with one selection and all other settings at their defaults; the sub-selection
    // division becomes All.
    return new ItemSelectionSet(new ItemSelection(itemDivision, itemOrder, itemCriterion));
  }
  
  static ItemSelectionSet of(ItemDivision itemDivision, ItemCriterion itemCriterion, ItemOrder itemOrder, ItemDivision subSelectionDivision) {
    // The same as above, but with an explicit sub-selection division.
    return new ItemSelectionSet(new ItemSelection(itemDivision, itemOrder, itemCriterion, subSelectionDivision));
  }
}
