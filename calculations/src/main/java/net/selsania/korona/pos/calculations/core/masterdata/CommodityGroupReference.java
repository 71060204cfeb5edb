package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link CommodityGroup} instance.
 *
 * @param id     {@link CommodityGroup#id() CommodityGroup.id()}
 * @param lid    {@link CommodityGroup#lid() CommodityGroup.lid()}
 * @param number {@link CommodityGroup#number() CommodityGroup.number()}
 * @param name   {@link CommodityGroup#name() CommodityGroup.name()}
 */
public record CommodityGroupReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<CommodityGroupReference> {

   /**
    * Null checks keep compareTo free of null handling, since it reads number, name and id.
    */
   public CommodityGroupReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Without a lid the reference carries 0, the same as EMPTY_LID.
    */
   public CommodityGroupReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
