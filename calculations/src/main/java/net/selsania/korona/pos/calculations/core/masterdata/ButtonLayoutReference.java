package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link ButtonLayout} instance.
 *
 * @param id     {@link ButtonLayout#id() ButtonLayout.id()}
 * @param lid    {@link ButtonLayout#lid() ButtonLayout.lid()}
 * @param number {@link ButtonLayout#number() ButtonLayout.number()}
 * @param name   {@link ButtonLayout#name() ButtonLayout.name()}
 */
public record ButtonLayoutReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<ButtonLayoutReference> {

   /**
    * Null id, number or name throws NullPointerException, and lid needs no check as a primitive.
    */
   public ButtonLayoutReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Sets lid to 0, the same value as EMPTY_LID.
    */
   public ButtonLayoutReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
