package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * Immutable reference to a {@link Cashier} instance.
 *
 * @param id     {@link Cashier#id() Cashier.id()}
 * @param lid    {@link Cashier#lid() Cashier.lid()}
 * @param number {@link Cashier#number() Cashier.number()}
 * @param name   {@link Cashier#name() Cashier.name()}
 */
public record CashierReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<CashierReference> {

   /**
    * Fails on a null id, number or name, and accepts empty strings.
    */
   public CashierReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * The lid becomes 0, which equals EMPTY_LID.
    */
   public CashierReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
