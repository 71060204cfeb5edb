package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import cloud.apiv3.model.wrapper.ByteArrayWrapper

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.data.models.Image
import net.selsania.korona.pos.next.model.app.message.Image as AppImage

/**
 * Returns the converted [Image] or `null` if the image type is unknown.
 */
internal fun AppImage.toCoreImageOrNull(): Image? {
    // `knownValue` is null for a type this build does not recognize, so the whole image is dropped
    // instead of failing the conversion.
    return type.knownValue?.let { type ->
        Image(
            data = ByteArrayWrapper(data),
            type = type.toCoreImageType()
        )
    }
}

/**
 * This direction cannot fail, because every core type has an app counterpart. The result is
 * wrapped as a known enum value.
 */
internal fun Image.toAppImage(): AppImage {
    return AppImage(
        data = data.byteArray,
        type = with(EnumWrapper) { type.toAppImageType().wrap() }
    )
}

/**
 * Maps Next app [AppImage.TypeEnum] to Next core [Image.Type].
 */
private fun AppImage.TypeEnum.toCoreImageType(): Image.Type =
    when (this) {
        // This `when` is exhaustive with no else branch, so a new constant on either enum will not
        // compile until it is mapped.
        AppImage.TypeEnum.JPG -> Image.Type.JPG
        AppImage.TypeEnum.PNG -> Image.Type.PNG
    }

/**
 * Maps Next core [Image.Type] to Next app [AppImage.TypeEnum].
 */
private fun Image.Type.toAppImageType(): AppImage.TypeEnum =
    when (this) {
        Image.Type.PNG -> AppImage.TypeEnum.PNG
        Image.Type.JPG -> AppImage.TypeEnum.JPG
    }
