/*
 * Maps sector choices onto SectorSelection variants.
 */
package net.selsania.korona.pos.calculations.core.receipt

/**
 * The alternative flag is checked first, so passing it together with a sector gives Alternative.
 * With no arguments the result is Default.
 */
fun createSectorSelection(sector: Sector? = null, useAlternativeSector: Boolean = false): SectorSelection = when {
    useAlternativeSector -> SectorSelection.Alternative()
    sector != null -> SectorSelection.Manual(sector)
    else -> SectorSelection.Default()
}

fun createSectorSelectionFixed(sector: Sector) = SectorSelection.Fixed(sector)
