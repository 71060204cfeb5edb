/*
 * Converts an API image into a core image by mapping its type and its raw data bytes.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt

import net.selsania.korona.pos.calculations.core.receipt.Image
import net.selsania.korona.pos.calculations.core.receipt.createImage

/**
 * Converts a [cloud.apiv3.model.Image] generated client model to the calculation engine's
 * [net.selsania.korona.pos.calculations.core.receipt.Image] type.
 */
fun cloud.apiv3.model.Image.toCalculations(): Image {
    // A null type or any type other than PNG or JPG becomes OTHER, and missing data becomes an
    // empty byte array.
    return createImage(
        when (type?.knownValue) {
            cloud.apiv3.model.Image.TypeEnum.PNG -> Image.Type.PNG
            cloud.apiv3.model.Image.TypeEnum.JPG -> Image.Type.JPG
            else -> Image.Type.OTHER
        },
        data?.byteArray ?: byteArrayOf()
    )
}
