package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link CustomerGroup} instance.
 *
 * @param id     {@link CustomerGroup#id() CustomerGroup.id()}
 * @param lid    {@link CustomerGroup#lid() CustomerGroup.lid()}
 * @param number {@link CustomerGroup#number() CustomerGroup.number()}
 * @param name   {@link CustomerGroup#name() CustomerGroup.name()}
 */
public record CustomerGroupReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<CustomerGroupReference> {

   /**
    * Null id, number or name throws at construction, so compareTo never meets a null field.
    */
   public CustomerGroupReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Lid defaults to 0, the same value as EMPTY_LID.
    */
   public CustomerGroupReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
