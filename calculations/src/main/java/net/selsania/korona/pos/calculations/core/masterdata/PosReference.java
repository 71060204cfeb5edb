package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link Pos} instance.
 *
 * @param id     {@link Pos#id() Pos.id()}
 * @param lid    {@link Pos#lid() Pos.lid()}
 * @param number {@link Pos#number() Pos.number()}
 * @param name   {@link Pos#name() Pos.name()}
 */
public record PosReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<PosReference> {

   /**
    * Checks id, number and name for null, and empty strings pass.
    */
   public PosReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Lid defaults to 0, as EMPTY_LID.
    */
   public PosReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
