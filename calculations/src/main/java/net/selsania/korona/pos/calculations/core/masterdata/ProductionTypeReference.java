package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link ProductionType} instance.
 *
 * @param id     {@link ProductionType#id() ProductionType.id()}
 * @param lid    {@link ProductionType#lid() ProductionType.lid()}
 * @param number {@link ProductionType#number() ProductionType.number()}
 * @param name   {@link ProductionType#name() ProductionType.name()}
 */
public record ProductionTypeReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<ProductionTypeReference> {

   /**
    * Null checks keep compareTo safe to call, since it reads number, name and id.
    */
   public ProductionTypeReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Creates the reference with lid 0, the same value as EMPTY_LID.
    */
   public ProductionTypeReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
