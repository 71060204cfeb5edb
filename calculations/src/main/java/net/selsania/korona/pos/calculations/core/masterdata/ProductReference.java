package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link Product} instance.
 *
 * @param id     {@link Product#id() Product.id()}
 * @param lid    {@link Product#lid() Product.lid()}
 * @param number {@link Product#number() Product.number()}
 * @param name   {@link Product#name() Product.name()}
 */
public record ProductReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<ProductReference> {

   /**
    * Requires id, number and name to be non-null, and empty strings pass.
    */
   public ProductReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Lid is fixed at 0, matching EMPTY_LID.
    */
   public ProductReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
