package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link Promotion} instance.
 *
 * @param id     {@link Promotion#id() Promotion.id()}
 * @param lid    {@link Promotion#lid() Promotion.lid()}
 * @param number {@link Promotion#number() Promotion.number()}
 * @param name   {@link Promotion#name() Promotion.name()}
 */
public record PromotionReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<PromotionReference> {

   /**
    * Rejects a null id, number or name, and accepts empty strings.
    */
   public PromotionReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * The lid defaults to 0, matching EMPTY_LID.
    */
   public PromotionReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
