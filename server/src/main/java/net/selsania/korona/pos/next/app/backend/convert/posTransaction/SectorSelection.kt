/*
 * Maps the nullable message sector selection onto the core enum. Null, or any value other than
 * DEFAULT and ALTERNATIVE, becomes UNDEFINED.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.model.app.message.SectorSelection

fun SectorSelection?.toCoreSectorSelection(): Sale.SectorSelection {
    return when (this) {
        SectorSelection.DEFAULT -> Sale.SectorSelection.DEFAULT
        SectorSelection.ALTERNATIVE -> Sale.SectorSelection.ALTERNATIVE
        else -> Sale.SectorSelection.UNDEFINED
    }
}
