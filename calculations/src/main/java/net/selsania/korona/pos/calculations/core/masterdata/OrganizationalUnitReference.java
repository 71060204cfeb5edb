package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link OrganizationalUnit} instance.
 *
 * @param id     {@link OrganizationalUnit#id() OrganizationalUnit.id()}
 * @param lid    {@link OrganizationalUnit#lid() OrganizationalUnit.lid()}
 * @param number {@link OrganizationalUnit#number() OrganizationalUnit.number()}
 * @param name   {@link OrganizationalUnit#name() OrganizationalUnit.name()}
 */
public record OrganizationalUnitReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<OrganizationalUnitReference> {

   /**
    * A null id, number or name is rejected at construction, and empty strings are allowed.
    */
   public OrganizationalUnitReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Lid is set to 0, the same value as EMPTY_LID.
    */
   public OrganizationalUnitReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
