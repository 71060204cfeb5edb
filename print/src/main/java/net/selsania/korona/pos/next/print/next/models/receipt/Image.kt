package net.selsania.korona.pos.next.print.next.models.receipt

import java.awt.Color
import java.awt.image.BufferedImage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Not a data class: Images with equal content still compare unequal, and so do InfoTexts holding
 * them.
 */
@Serializable
@SerialName("Image")
class Image(
    @JsonSchema.Description(
        "The base64 image content.",
    )
    val base64: String = "",
    @JsonSchema.Description(
        "The file type of the image.",
    )
    val type: ImageType = ImageType.PNG,
) {
    /**
     * Reads the pixels of [image] one by one as ARGB values, one array per row.
     */
    fun getPixelsSlow(image: BufferedImage): Array<IntArray> =
        Array(image.height) { y -> IntArray(image.width) { x -> image.getRGB(x, y) } }

    /**
     * The three bytes of the 24-dot column [x] of the band that starts at row [y], for ESC * mode
     * 33: the top row is the most significant bit, and rows below the image stay blank.
     */
    fun recollectSlice(y: Int, x: Int, pixels: Array<IntArray>): ByteArray {
        val slice = ByteArray(3)
        for (dot in 0 until 24) {
            val row = y + dot
            if (row < pixels.size && isDark(pixels[row][x])) {
                slice[dot / 8] = (slice[dot / 8].toInt() or (0x80 ushr (dot % 8))).toByte()
            }
        }
        return slice
    }

    // An opaque pixel darker than the middle grey prints a dot.
    private fun isDark(argb: Int): Boolean {
        val color = Color(argb, true)
        return color.alpha == 255 && (color.red * 0.3 + color.green * 0.59 + color.blue * 0.11) < 127
    }
}
