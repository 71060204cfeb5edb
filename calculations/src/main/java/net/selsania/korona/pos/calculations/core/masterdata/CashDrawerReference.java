package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link CashDrawer} instance.
 *
 * @param id     {@link CashDrawer#id() CashDrawer.id()}
 * @param lid    {@link CashDrawer#lid() CashDrawer.lid()}
 * @param number {@link CashDrawer#number() CashDrawer.number()}
 * @param name   {@link CashDrawer#name() CashDrawer.name()}
 */
public record CashDrawerReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<CashDrawerReference> {

   /**
    * Requires id, number and name to be non-null, while empty strings are still accepted.
    */
   public CashDrawerReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Convenience form with lid fixed at 0, matching EMPTY_LID.
    */
   public CashDrawerReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
