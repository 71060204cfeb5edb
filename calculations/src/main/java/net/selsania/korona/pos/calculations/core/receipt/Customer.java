/*
 * A receipt's customer, either a new one known only by a number or an existing master data
 * customer whose number comes from its reference. Both kinds carry an optional economic zone and
 * customer group. All components must be non-null, and Maybe expresses absence.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.CustomerReference;
import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference;

import org.jspecify.annotations.NonNull;

public sealed interface Customer extends Serializable {
  record New(
      String number,
      Maybe<@NonNull EconomicZoneReference> economicZone,
      Maybe<@NonNull CustomerGroup> group
  ) implements Customer {
    public New {
      Objects.requireNonNull(number);
      Objects.requireNonNull(economicZone);
      Objects.requireNonNull(group);
    }
  }

  record Existing(
      CustomerReference reference,
      Maybe<@NonNull EconomicZoneReference> economicZone,
      Maybe<@NonNull CustomerGroup> group
  ) implements MasterDataObject<CustomerReference>, Customer {
    public Existing {
      Objects.requireNonNull(reference);
      Objects.requireNonNull(economicZone);
      Objects.requireNonNull(group);
    }

    @Override
    public String number() {
      // An explicit override is required because Customer declares number abstractly while
      // MasterDataObject supplies a default; this one reads the reference the same way.
      return reference.number();
    }
  }

  String number();

  Maybe<@NonNull EconomicZoneReference> economicZone();

  Maybe<@NonNull CustomerGroup> group();
}
