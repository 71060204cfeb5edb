/*
 * Builds a Pos from its reference, type, organizational unit and default customer group; receipt
 * info texts default to empty and the alternative sector to off.
 */
package net.selsania.korona.pos.calculations.core.receipt

import net.selsania.korona.pos.calculations.core.masterdata.PosReference

fun createPos(
    reference: PosReference,
    type: Pos.Type,
    organizationalUnit: OrganizationalUnit,
    defaultCustomerGroup: CustomerGroup,
    receiptInfoTexts: List<InfoText.Defined> = emptyList(),
    useAlternativeSector: Boolean = false
) = Pos(
    reference,
    type,
    organizationalUnit,
    defaultCustomerGroup,
    receiptInfoTexts,
    useAlternativeSector
)
