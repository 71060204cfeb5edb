/*
 * Pairs the kind of fiscal service back end with an optional fiscal unit, which is null when the
 * caller omits it.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit

data class FiscalServiceBackEndConfiguration(
    val fiscalServiceType: FiscalServiceType,
    val fiscalUnit: FiscalUnit? = null
) {
    enum class FiscalServiceType {
        DE_TSE_FISKALY,
        DE_TSE_SWISSBIT,
        RETAILFORCE,
        EFSTA,
        DEMO,
        NONE
    }
}
