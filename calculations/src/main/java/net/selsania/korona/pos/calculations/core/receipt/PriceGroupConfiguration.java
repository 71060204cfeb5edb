/*
 * Lists the price groups a POS can use: Single holds one, Dual adds a second that Receipt's SECOND
 * selection picks, and priceGroup() is the first in both.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import static java.util.Objects.requireNonNull;

public sealed interface PriceGroupConfiguration {

	PriceGroup priceGroup();

	record Single(PriceGroup priceGroup) implements PriceGroupConfiguration {

		public Single {
			requireNonNull(priceGroup);
		}
	}

	record Dual(PriceGroup priceGroup, PriceGroup priceGroup2) implements PriceGroupConfiguration {

		public Dual {
			requireNonNull(priceGroup);
			requireNonNull(priceGroup2);
		}
	}
}
