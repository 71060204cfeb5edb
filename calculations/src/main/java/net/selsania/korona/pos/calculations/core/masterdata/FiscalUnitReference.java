package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * Reference to a {@link FiscalUnit} instance.
 *
 * @param id     {@link FiscalUnit#id() FiscalUnit.id()}
 * @param lid    {@link FiscalUnit#lid() FiscalUnit.lid()}
 * @param number {@link FiscalUnit#number() FiscalUnit.number()}
 * @param name   {@link FiscalUnit#name() FiscalUnit.name()}
 */
public record FiscalUnitReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<FiscalUnitReference> {

   /**
    * Null id, number or name is rejected, and empty strings are allowed.
    */
   public FiscalUnitReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Fills lid with 0, the same as EMPTY_LID.
    */
   public FiscalUnitReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
