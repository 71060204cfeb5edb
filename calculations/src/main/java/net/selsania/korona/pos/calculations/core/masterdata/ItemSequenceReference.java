package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link ItemSequence} instance.
 *
 * @param id     {@link ItemSequence#id() ItemSequence.id()}
 * @param lid    {@link ItemSequence#lid() ItemSequence.lid()}
 * @param number {@link ItemSequence#number() ItemSequence.number()}
 * @param name   {@link ItemSequence#name() ItemSequence.name()}
 */
public record ItemSequenceReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<ItemSequenceReference> {

   /**
    * Null id, number or name throws NullPointerException. Empty strings still pass.
    */
   public ItemSequenceReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Convenience form, with lid fixed at 0 to match EMPTY_LID.
    */
   public ItemSequenceReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
