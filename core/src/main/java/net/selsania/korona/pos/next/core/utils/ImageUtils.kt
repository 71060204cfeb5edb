/*
 * Checks signature images. An image passes only if the type guessed from its leading bytes equals
 * its declared PNG or JPEG type, and its bytes can be decoded, scaled to fit within 512 by 512 and
 * written back as PNG. The list extension runs this check on each image attached to a nullable
 * list of info texts, and any mismatch or exception makes the result false.
 */
package net.selsania.korona.pos.next.core.utils

import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URLConnection

import javax.imageio.ImageIO

import net.selsania.korona.pos.next.core.data.models.Image
import net.selsania.korona.pos.next.core.data.models.InfoText

import org.slf4j.LoggerFactory

object ImageUtils {
    private val logger = LoggerFactory.getLogger(ImageUtils::class.java)

    // The image is valid if its declared type matches its content and it can be decoded, scaled and re-encoded as PNG
    fun isImageAValidSignature(image: Image) = image.type == guessImageTypeOrNull(image.data.byteArray) &&
            try {
                var resultInBytes: ByteArray
                ByteArrayInputStream(image.data.byteArray).use { ins ->
                    ByteArrayOutputStream().use { ous ->
                        val imgIn = ImageIO.read(ins)
                        // ImageIO.read returns null when no reader recognises the bytes; the !!
                        // turns that into an exception caught below, so the image counts as
                        // invalid.
                        val imgOut = scaleImageKeepAspectRatio(imgIn!!)
                        ImageIO.write(imgOut, "png", ous)
                        resultInBytes = ous.toByteArray()
                    }
                }
                true
            } catch (e: Exception) {
                // Any exception from decoding, scaling or encoding is logged at info level, with
                // its message appended when there is one, and the image is rejected.
                logger.info("Validating signature image failed for checking cloud compatibility${e.message?.let { ": $it" } ?: ""}")
                false
            }

    private fun scaleImageKeepAspectRatio(
        originalImage: BufferedImage,
        maximumWidth: Int = 512,
        maximumHeight: Int = 512
    ): BufferedImage {
        val originalWidth = originalImage.width
        val originalHeight = originalImage.height

        var targetWidth = originalWidth
        var targetHeight = originalHeight

        // Only images beyond either limit are resized, and integer division truncates, so 1024x768
        // becomes 512x384.
        if (originalWidth > maximumWidth || originalHeight > maximumHeight) {
            if (originalWidth > maximumWidth) {
                targetWidth = maximumWidth
                targetHeight = (originalHeight * maximumWidth) / originalWidth
            } else {
                targetWidth = (originalWidth * maximumHeight) / originalHeight
                targetHeight = maximumHeight
            }

            // The first step can still overshoot the other limit: 600x2000 gives 512x1706 after
            // the width step, so this step refits by height to 153x512.
            if (targetWidth > maximumWidth) {
                targetWidth = maximumWidth
                targetHeight = (originalHeight * maximumWidth) / originalWidth
            } else if (targetHeight > maximumHeight) {
                targetWidth = (originalWidth * maximumHeight) / originalHeight
                targetHeight = maximumHeight
            }
        }

        // Images already within both limits come back as the same object, without being redrawn.
        if (originalWidth == targetWidth && originalHeight == targetHeight) {
            return originalImage
        }

        // An ARGB target keeps any transparency from the source.
        val scaledImage = BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB)
        val g2: Graphics2D = scaledImage.createGraphics()
        try {
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC)
            g2.setRenderingHint(
                RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY
            )
            g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY)

            g2.drawImage(originalImage, 0, 0, targetWidth, targetHeight, null)
        } finally {
            // Releases the graphics context even when drawing throws.
            g2.dispose()
        }

        return scaledImage
    }

    /**
     * Detection reads the leading bytes of the stream. Unrecognised bytes, or types other than PNG
     * and JPEG, give null.
     */
    fun guessImageTypeOrNull(image: ByteArray) = ByteArrayInputStream(image).use {
        when (URLConnection.guessContentTypeFromStream(it)) {
            "image/png" -> Image.Type.PNG
            "image/jpeg" -> Image.Type.JPG
            else -> null
        }
    }

    /**
     * A null or empty list, or texts with no images, count as valid; once one check fails, the &&
     * skips validating the remaining images.
     */
    fun List<InfoText>?.areAllInfoTextImagesValid() = (this ?: listOf()).mapNotNull {
        it.image
    }.fold(true) { acc, image ->
        acc && isImageAValidSignature(image)
    }
}
