/*
 * Identifies one voucher definition master-data object by UUID, lid, number and name; all but the
 * primitive lid are checked non-null.
 */
package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

public record VoucherDefinitionReference(UUID id, long lid, String number,
		String name) implements MasterDataObjectReference<VoucherDefinitionReference> {
	public VoucherDefinitionReference {
		Objects.requireNonNull(id);
		Objects.requireNonNull(number);
		Objects.requireNonNull(name);
	}

	/**
	 * Fills lid with 0L for callers that have none.
	 */
	public VoucherDefinitionReference(final UUID id, final String number,
			final String name) {
		this(id, 0L, number, name);
	}
}
