/*
 * Describes a point of sale: its reference, type, organizational unit, default customer group,
 * receipt info texts and an alternative-sector flag. Economic zone and price group configuration
 * are not stored here but read through from the organizational unit on each call.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import static java.util.Objects.requireNonNull;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference;
import net.selsania.korona.pos.calculations.core.masterdata.PosReference;

import org.jspecify.annotations.NonNull;

public record Pos(
		PosReference reference,
		Type type,
		OrganizationalUnit organizationalUnit,
		CustomerGroup defaultCustomerGroup,
		Collection<InfoText.@NonNull Defined> receiptInfoTexts,
		boolean useAlternativeSector) implements MasterDataObject<PosReference>, Serializable {

	public Pos {
		requireNonNull(reference);
		requireNonNull(type);
		requireNonNull(organizationalUnit);
		requireNonNull(defaultCustomerGroup);
		// Immutable copy; a null collection or null element throws, and duplicate texts collapse.
		receiptInfoTexts = Set.copyOf(receiptInfoTexts);
	}

	public enum Type {
		EXPRESS,
		EXTERNAL,
		EXTERNAL_WEBSHOP,
		INVOICING,
		KORONA_POS_NEXT,
		MISC,
		SCO,
		STANDARD,
		TEMPORARY,
		WEBSHOP;
	}

	public EconomicZoneReference economicZone() {
		return organizationalUnit.economicZone();
	}

	public PriceGroupConfiguration priceGroupConfiguration() {
		return organizationalUnit.priceGroupConfiguration();
	}
}
