package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.ModelReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toPosReference
import net.selsania.korona.pos.calculations.core.receipt.CustomerGroup
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.OrganizationalUnit
import net.selsania.korona.pos.calculations.core.receipt.Pos

/**
 * Takes the API reference of the POS and hands on to the core createPos.
 */
fun createPos(
    id: ModelReference,
    organizationalUnit: OrganizationalUnit,
    defaultCustomerGroup: CustomerGroup,
    type: Pos.Type,
    infoTexts: List<InfoText.Defined> = emptyList(),
    useAlternativeSector: Boolean = false,
): Pos = net.selsania.korona.pos.calculations.core.receipt.createPos(
    reference = id.toPosReference(),
    type = type,
    organizationalUnit = organizationalUnit,
    defaultCustomerGroup = defaultCustomerGroup,
    receiptInfoTexts = infoTexts,
    useAlternativeSector = useAlternativeSector,
)
