/*
 * Identifies one special price configuration master-data object by UUID, lid, number and name; all
 * but the primitive lid are checked non-null.
 */
package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

public record SpecialPriceConfigurationReference(UUID id, long lid, String number,
		String name) implements MasterDataObjectReference<SpecialPriceConfigurationReference> {
	public SpecialPriceConfigurationReference {
		Objects.requireNonNull(id);
		Objects.requireNonNull(number);
		Objects.requireNonNull(name);
	}

	/**
	 * Fills lid with 0L for callers that have none.
	 */
	public SpecialPriceConfigurationReference(final UUID id, final String number,
			final String name) {
		this(id, 0L, number, name);
	}
}
