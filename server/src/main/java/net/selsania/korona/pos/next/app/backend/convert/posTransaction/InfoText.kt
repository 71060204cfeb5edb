/*
 * Converts info texts between core and message models in both directions, and converts any
 * attached image through the image helpers.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.model.app.message.PosTransaction

/**
 * Both directions carry `externallyManaged`.
 */
internal fun InfoText.toPosTransactionInfoText(): PosTransaction.InfoText {
    return PosTransaction.InfoText(
        text = text,
        image = image?.toAppImage(),
        externallyManaged = externallyManaged,
    )
}

internal fun PosTransaction.InfoText.toCoreModel(): InfoText {
    // An image whose type is not known becomes null here while the text is kept.
    return InfoText(
        text = text,
        image = image?.toCoreImageOrNull(),
        externallyManaged = externallyManaged
    )
}
