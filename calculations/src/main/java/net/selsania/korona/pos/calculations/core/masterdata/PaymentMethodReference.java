package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link PaymentMethod} instance.
 *
 * @param id     {@link PaymentMethod#id() PaymentMethod.id()}
 * @param lid    {@link PaymentMethod#lid() PaymentMethod.lid()}
 * @param number {@link PaymentMethod#number() PaymentMethod.number()}
 * @param name   {@link PaymentMethod#name() PaymentMethod.name()}
 */
public record PaymentMethodReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<PaymentMethodReference> {

   /**
    * Throws on a null id, number or name, and accepts empty strings.
    */
   public PaymentMethodReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Without a lid the value is 0, matching EMPTY_LID.
    */
   public PaymentMethodReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
