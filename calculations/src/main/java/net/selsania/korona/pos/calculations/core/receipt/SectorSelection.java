/*
 * Picks the sector a product is booked under, using a sealed set of strategies. Each strategy
 * answers sectorOf from the product's own sectors, from the point-of-sale flag, or from a sector
 * given at construction. The constants hold shared instances of the three strategies that take no
 * components.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.receipt.product.Product;

public sealed interface SectorSelection extends Serializable {

    Sector sectorOf(Product product, Pos pos);

    SectorSelection ALTERNATIVE = new Alternative();
    
    SectorSelection BY_POS_CONFIGURATION = new ByPosConfiguration();
    
    SectorSelection DEFAULT = new Default();

    /**
     * Ignores the pos argument and always returns the product's alternative sector.
     */
    record Alternative() implements SectorSelection {

        @Override
        public Sector sectorOf(final Product product, final Pos pos) {
            return product.alternativeSector();
        }
    }

    /**
     * Ignores the pos argument and always returns the product's regular sector.
     */
    record Default() implements SectorSelection {

        @Override
        public Sector sectorOf(final Product product, final Pos pos) {
            return product.sector();
        }
    }

    /**
     * Returns the stored sector whatever product or pos is passed; a null sector is rejected at
     * construction.
     */
    record Fixed(Sector sector) implements SectorSelection {

        public Fixed {
            Objects.requireNonNull(sector);
        }

        @Override
        public Sector sectorOf(final Product product, final Pos pos) {
            return sector;
        }
    }

    /**
     * Behaves exactly like Fixed in sectorOf, so callers can tell the two apart only by their
     * type; a null sector is rejected at construction.
     */
    record Manual(Sector sector) implements SectorSelection {

        public Manual {
            Objects.requireNonNull(sector);
        }

        @Override
        public Sector sectorOf(final Product product, final Pos pos) {
            return sector;
        }
    }

    /**
     * Reads useAlternativeSector from the pos on every call: true yields the product's alternative
     * sector, false its regular one.
     */
    record ByPosConfiguration() implements SectorSelection {

        @Override
        public Sector sectorOf(final Product product, final Pos pos) {
            return pos.useAlternativeSector()
                    ? product.alternativeSector()
                    : product.sector();
        }
    }
}
