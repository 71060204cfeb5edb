package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link Account} instance.
 *
 * @param id     {@link Account#id() Account.id()}
 * @param lid    {@link Account#lid() Account.lid()}
 * @param number {@link Account#number() Account.number()}
 * @param name   {@link Account#name() Account.name()}
 */
public record AccountReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<AccountReference> {

   /**
    * Only id, number and name are checked for null, and empty strings pass.
    */
   public AccountReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Leaves lid at 0, which matches EMPTY_LID.
    */
   public AccountReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
