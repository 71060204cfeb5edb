package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link EconomicZone} instance.
 *
 * @param id     {@link EconomicZone#id() EconomicZone.id()}
 * @param lid    {@link EconomicZone#lid() EconomicZone.lid()}
 * @param number {@link EconomicZone#number() EconomicZone.number()}
 * @param name   {@link EconomicZone#name() EconomicZone.name()}
 */
public record EconomicZoneReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<EconomicZoneReference> {

   /**
    * Throws on a null id, number or name, so ordering and equality never see a null field.
    */
   public EconomicZoneReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Lid is set to 0, equal to EMPTY_LID.
    */
   public EconomicZoneReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
