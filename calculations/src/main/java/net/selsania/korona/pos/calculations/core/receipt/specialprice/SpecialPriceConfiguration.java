/*
 * Describes where and when a special price configuration applies: a date validity limit and a set
 * of organizational units, all required to be non-null. matches checks a point in time and an
 * organizational unit path against them.
 */
package net.selsania.korona.pos.calculations.core.receipt.specialprice;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.Limit;
import net.selsania.korona.pos.calculations.core.SelectionSet;
import net.selsania.korona.pos.calculations.core.masterdata.HierarchyPath;
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference;
import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference;
import net.selsania.korona.pos.calculations.core.receipt.MasterDataObject;

import org.jspecify.annotations.NonNull;

public record SpecialPriceConfiguration(
        SpecialPriceConfigurationReference reference,
        Limit<@NonNull LocalDate> validity,
        SelectionSet.IncludeOrAll<@NonNull OrganizationalUnitReference> organizationalUnits
) implements MasterDataObject<SpecialPriceConfigurationReference>, Serializable {
    public SpecialPriceConfiguration {
        Objects.requireNonNull(reference);
        Objects.requireNonNull(validity);
        Objects.requireNonNull(organizationalUnits);
    }

    public boolean matches(
            OffsetDateTime time,
            HierarchyPath<@NonNull OrganizationalUnitReference> organizationalUnitPath
    ) {
        // Both conditions must hold; the time is reduced to the local date of its own offset
        // before the validity check, so the time of day plays no part.
        return organizationalUnits.contains(organizationalUnitPath.value()) && validity.contains(time.toLocalDate());
    }
}
