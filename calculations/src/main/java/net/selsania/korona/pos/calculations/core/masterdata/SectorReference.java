/*
 * Identifies one sector master-data object by UUID, lid, number and name; all but lid are checked
 * non-null.
 */
package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

public record SectorReference(UUID id, long lid, String number,
		String name) implements MasterDataObjectReference<SectorReference> {
	public SectorReference {
		Objects.requireNonNull(id);
		Objects.requireNonNull(number);
		Objects.requireNonNull(name);
	}

	/**
	 * Fills lid with 0L for callers that have none.
	 */
	public SectorReference(final UUID id, final String number, final String name) {
		this(id, 0L, number, name);
	}
}
