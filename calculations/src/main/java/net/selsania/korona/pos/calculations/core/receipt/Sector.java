/*
 * Pairs a sector reference with its sales tax list; both are required, and the short constructor
 * uses an empty tax list.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.masterdata.SectorReference;
import net.selsania.korona.pos.calculations.core.receipt.tax.SalesTaxList;

public record Sector(SectorReference reference, SalesTaxList salesTaxes) implements MasterDataObject<SectorReference>, Serializable {

    public Sector (SectorReference reference) {
        this(reference, SalesTaxList.EMPTY);
    }

    public Sector {
        Objects.requireNonNull(reference);
        Objects.requireNonNull(salesTaxes);
    }
}
