/*
 * Pairs a price group reference with the currency of its prices; both are required.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import static java.util.Objects.requireNonNull;

import java.io.Serializable;

import net.selsania.korona.pos.calculations.core.masterdata.PriceGroupReference;

public record PriceGroup(
		PriceGroupReference reference,
		Currency currency) implements MasterDataObject<PriceGroupReference>, Serializable {

	public PriceGroup {
		requireNonNull(reference);
		requireNonNull(currency);
	}
}
