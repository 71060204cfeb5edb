package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link Customer} instance.
 *
 * @param id     {@link Customer#id() Customer.id()}
 * @param lid    {@link Customer#lid() Customer.lid()}
 * @param number {@link Customer#number() Customer.number()}
 * @param name   {@link Customer#name() Customer.name()}
 */
public record CustomerReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<CustomerReference> {

   /**
    * Only id, number and name are required non-null, and empty strings are accepted.
    */
   public CustomerReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Passes 0 as lid, matching EMPTY_LID.
    */
   public CustomerReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
