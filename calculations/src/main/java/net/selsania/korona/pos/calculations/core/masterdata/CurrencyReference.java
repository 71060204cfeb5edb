package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * Reference to a {@link Currency} instance.
 *
 * @param id     {@link Currency#id() Currency.id()}
 * @param lid    {@link Currency#lid() Currency.lid()}
 * @param number {@link Currency#number() Currency.number()}
 * @param name   {@link Currency#name() Currency.name()}
 */
public record CurrencyReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<CurrencyReference> {

   /**
    * Rejects a null id, number or name, and lets empty strings through.
    */
   public CurrencyReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Defaults lid to 0, matching EMPTY_LID.
    */
   public CurrencyReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
