/*
 * Converts images to black and white for printing, either by a fixed threshold or by
 * error-diffusion dithering. Dithering keeps Color3i sums in a working buffer and picks the nearer
 * of two palette colours for each pixel.
 */
package net.selsania.korona.pos.next.print.next.utils

import java.awt.Color
import java.awt.image.BufferedImage

object DitheringUtils {
    fun thresholdImage(image: BufferedImage, threshold: Int = 128): BufferedImage {
        val binary = BufferedImage(image.width, image.height, BufferedImage.TYPE_BYTE_BINARY)
        for (y in 0 until image.height) {
            for (x in 0 until image.width) {
                val rgb = image.getRGB(x, y)
                val gray = Color(rgb).red  // simple grayscale approximation
                // Only the red channel is compared, so with the default threshold of 128 pure
                // green or pure blue (red 0) becomes black.
                val newRgb = if (gray < threshold) Color.BLACK.rgb else Color.WHITE.rgb
                binary.setRGB(x, y, newRgb)
            }
        }
        return binary
    }

    /**
     * Applies dithering to a a Color image
     */
    fun dithering(image: BufferedImage): BufferedImage {
        // Two-color palette: black and white
        val palette = arrayOf(
            Color3i(0, 0, 0), Color3i(255, 255, 255)
        )
        val width = image.width
        val height = image.height
        // A separate buffer carries the accumulated error, because packed image pixels cannot hold
        // values outside 0..255.
        val buffer = Array(height) { y ->
            Array(width) { x ->
                Color3i(image.getRGB(x, y))
            }
        }
        for (y in 0 until image.height) {
            for (x in 0 until image.width) {
                val oldColor = buffer[y][x]
                val newColor = findClosestPaletteColor(oldColor, palette)
                // The input image itself is overwritten and returned, so callers get no untouched
                // copy.
                image.setRGB(x, y, newColor.toColor().rgb)
                // Example: grey 100 maps to black (distance 30000 against 72075), giving error
                // (100,100,100), so the right neighbour gains 43 after 43.75 is truncated.
                val error = oldColor.sub(newColor)
                // Distribute the error to the neighbors
                if (x + 1 < width) {
                    // Weights of 7, 3, 5 and 1 sixteenths go only to the right pixel and to the
                    // row below, which are not yet visited, and each is skipped at the image edge.
                    buffer[y][x + 1] = buffer[y][x + 1].add(error.mul(7.0 / 16.0))
                }
                if (x - 1 >= 0 && y + 1 < height) {
                    buffer[y + 1][x - 1] = buffer[y + 1][x - 1].add(error.mul(3.0 / 16.0))
                }
                if (y + 1 < height) {
                    buffer[y + 1][x] = buffer[y + 1][x].add(error.mul(5.0 / 16.0))
                }
                if (x + 1 < width && y + 1 < height) {
                    buffer[y + 1][x + 1] = buffer[y + 1][x + 1].add(error.mul(1.0 / 16.0))
                }
            }
        }
        return image
    }

    private fun findClosestPaletteColor(match: Color3i, palette: Array<Color3i>): Color3i {
        var closest = palette[0]
        for (color in palette) {
            // Strict less-than keeps the earlier entry on a tie.
            if (color.diff(match) < closest.diff(match)) {
                closest = color
            }
        }
        return closest
    }
}
