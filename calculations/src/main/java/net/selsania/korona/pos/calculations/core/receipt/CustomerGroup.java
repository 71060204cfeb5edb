/*
 * Customer group from master data with an optional price group. The one-argument constructor
 * builds a group without a price group, and both components must be non-null.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference;

import org.jspecify.annotations.NonNull;

public record CustomerGroup(
    CustomerGroupReference reference,
    Maybe<@NonNull PriceGroup> priceGroup
) implements MasterDataObject<CustomerGroupReference>, Serializable {
  public CustomerGroup {
    Objects.requireNonNull(reference);
    Objects.requireNonNull(priceGroup);
  }

  public CustomerGroup(CustomerGroupReference reference) {
    this(reference, Maybe.empty());
  }
}
