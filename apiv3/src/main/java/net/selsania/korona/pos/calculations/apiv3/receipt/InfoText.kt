package net.selsania.korona.pos.calculations.apiv3.receipt

import net.selsania.korona.pos.calculations.apiv3.masterdata.toInfoTextReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.createInfoTextDefined

/**
 * A defined info text of the master data, with its image where it has one.
 */
fun cloud.apiv3.model.InfoText.toCalculations(image: cloud.apiv3.model.Image?): InfoText.Defined = createInfoTextDefined(
    reference = toReference(id).toInfoTextReference(),
    text = text.orEmpty(),
    image = image?.toCalculations(),
)
