package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core._internal.SameCheck;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation;

import org.jspecify.annotations.NonNull;

/**
 * A modification to a receipt which occurs layer wise.
 *
 * @param levels Set of all discount levels that must be included
 * @param modification Mapping from discount level to a modification of the receipt on that level. **Invariants**:
 *                     <ul>
 *                     <li>The produced modification operator must not change any pre-forseen discount level (discount levels below the input discount level are fine though.
 *                     <li>The returned modifications must not change the number of forseen discount levels (i.e. one must not remove a discount in this way)
 *                     </ul>
 */
public record LayeredDiscountModification(
  Collection<@NonNull Integer> levels,
  IntFunction<@NonNull UnaryOperator<@NonNull ReceiptResult>> modification
)
{
  /**
   * Duplicate levels collapse, and the order is unspecified. apply sorts them itself.
   */
  public LayeredDiscountModification {
    levels = Set.copyOf(levels);
    Objects.requireNonNull(modification);
  }
  
  /**
   * Levels are the union of both. At every one of those levels, this modification runs first and
   * then the other. The other's function is also called at levels only this one listed, and the
   * reverse.
   */
  public LayeredDiscountModification andThen(LayeredDiscountModification more) {
    final var levelsCopy = new HashSet<@NonNull Integer>(levels);
    levelsCopy.addAll(more.levels);
    return new LayeredDiscountModification(
      levelsCopy,
      discountLevel -> modification.apply(discountLevel).andThen(more.modification.apply(discountLevel))::apply
    );
  }
  
  /**
   * With no levels, the original is returned unchanged.
   */
  public ReceiptResult apply(ReceiptResult original) {
    ReceiptResult result = original;
    boolean changed = false;
    // Levels run lowest first whatever order the set iterates in.
    for (int level : levels.stream().mapToInt(Integer::intValue).sorted().toArray()) {
      final ReceiptResult previous = result;
      result = modification.apply(level).apply(result);
      // Discounts are recalculated for this level once this or any lower level's modification changed the receipt.
      changed |= !SameCheck.same(result, previous);
      if (changed) {
        result = ReceiptMutation.calculateDiscounts(level).apply(result);
      }
    }
    return result;
    
  }
}
