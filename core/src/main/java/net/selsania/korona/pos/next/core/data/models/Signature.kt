/*
 * Maps a serializable signature (date, image, transcription) to and from the cloud.apiv3 Signature
 * model. The companion object does the conversion in both directions, and the instance toApiv3
 * just passes itself to it. Reading uses imageWithGuessedType to rebuild the image with a type
 * taken from its bytes.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.utils.ImageUtils
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio

@Serializable
data class Signature(
    @Serializable(OffsetDateTimeSerializer::class)
    val date: OffsetDateTime? = null,
    val image: Image? = null,
    val transcription: String? = null
) : ToApiv3Convertable<cloud.apiv3.model.Signature> {
    companion object : Apiv3Converter<Signature, cloud.apiv3.model.Signature> {
        override fun fromApiv3(
            input: cloud.apiv3.model.Signature,
            posNext: PosNext,
            useFallback: Boolean
        ): Signature {
            return Signature(
                input.date,
                input.imageWithGuessedType(),
                input.transcription
            )
        }

        override fun toApiv3(input: Signature): cloud.apiv3.model.Signature {
            return cloud.apiv3.model.Signature(
                input.date?.truncateForStudio(),
                input.image?.data,
                input.transcription
            )
        }
    }

    override fun toApiv3(): cloud.apiv3.model.Signature {
        return toApiv3(this)
    }
}

// Guesses the image type from the image bytes, falling back to PNG
fun cloud.apiv3.model.Signature.imageWithGuessedType(): Image? {
    // A signature without an image, such as one with only a transcription, gives a null image here
    // instead of failing.
    val apiv3Image = image ?: return null
    val imageType = ImageUtils.guessImageTypeOrNull(apiv3Image.byteArray)
        ?: Image.Type.PNG
    return Image(apiv3Image, imageType)
}
