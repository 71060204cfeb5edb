package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link Assortment} instance.
 *
 * @param id     {@link Assortment#id() Assortment.id()}
 * @param lid    {@link Assortment#lid() Assortment.lid()}
 * @param number {@link Assortment#number() Assortment.number()}
 * @param name   {@link Assortment#name() Assortment.name()}
 */
public record AssortmentReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<AssortmentReference> {

   /**
    * Shared placeholder with EMPTY_ID, lid 0 and empty strings. It passes the null checks below
    * because empty number and name are allowed.
    */
   public static final AssortmentReference NONE = new AssortmentReference(EMPTY_ID, "", "");

   public AssortmentReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   public AssortmentReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
