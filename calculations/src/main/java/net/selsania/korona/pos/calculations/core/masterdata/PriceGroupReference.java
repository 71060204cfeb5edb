package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link PriceGroup} instance.
 *
 * @param id     {@link PriceGroup#id() PriceGroup.id()}
 * @param lid    {@link PriceGroup#lid() PriceGroup.lid()}
 * @param number {@link PriceGroup#number() PriceGroup.number()}
 * @param name   {@link PriceGroup#name() PriceGroup.name()}
 */
public record PriceGroupReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<PriceGroupReference> {

   /**
    * Rejects a null id, number or name, and lets empty strings through.
    */
   public PriceGroupReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Passes 0 for lid, the same as EMPTY_LID.
    */
   public PriceGroupReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
