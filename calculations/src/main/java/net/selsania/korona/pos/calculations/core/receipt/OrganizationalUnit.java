/*
 * Organizational unit with an economic zone, a price group configuration and an ordered list of
 * parent units, all required non-null. path combines the parents and the unit's own reference into
 * a hierarchy path.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference;
import net.selsania.korona.pos.calculations.core.masterdata.HierarchyPath;
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference;

import org.jspecify.annotations.NonNull;

/// @spec
/// Organizational unit within a hierarchy given by its parent units.
public record OrganizationalUnit(
    OrganizationalUnitReference reference,
    EconomicZoneReference economicZone,
    PriceGroupConfiguration priceGroupConfiguration,
    List<@NonNull OrganizationalUnitReference> parents
) implements MasterDataObject<OrganizationalUnitReference>, Serializable {
  public OrganizationalUnit {
    Objects.requireNonNull(reference);
    Objects.requireNonNull(economicZone);
    Objects.requireNonNull(priceGroupConfiguration);
    parents = List.copyOf(parents);
  }

  public HierarchyPath<@NonNull OrganizationalUnitReference> path() {
    // The parent list passed here is the immutable copy made in the constructor, so later changes
    // to the caller's list do not change the path.
    return new HierarchyPath<>(parents, reference);
  }
}
