package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link PriceRule} instance.
 *
 * @param id     {@link PriceRule#id() PriceRule.id()}
 * @param lid    {@link PriceRule#lid() PriceRule.lid()}
 * @param number {@link PriceRule#number() PriceRule.number()}
 * @param name   {@link PriceRule#name() PriceRule.name()}
 */
public record PriceRuleReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<PriceRuleReference> {

   /**
    * Null id, number or name throws NullPointerException. Empty strings are accepted.
    */
   public PriceRuleReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Sets lid to 0, equal to EMPTY_LID.
    */
   public PriceRuleReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
