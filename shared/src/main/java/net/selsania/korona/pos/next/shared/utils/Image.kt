/*
 * Desktop image helpers: PNG-encoding an ImageBitmap via Skia and AWT, probing for a classpath
 * resource, and drawing images from a resource path or base64 text.
 */
package net.selsania.korona.pos.next.shared.utils

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asSkiaBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.res.painterResource

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream

import javax.imageio.ImageIO

import kotlin.io.encoding.Base64

import org.jetbrains.skia.Image as SkiaImage
import org.jetbrains.skiko.toBufferedImage

fun imageBitmapToByteArray(imageBitmap: ImageBitmap): ByteArray {
    val bitmap = imageBitmap.asSkiaBitmap()
    val awtBitmap = bitmap.toBufferedImage()

    // Konvertieren Sie das BufferedImage in ein BufferedImage mit TYPE_INT_ARGB
    val bufferedImage = BufferedImage(awtBitmap.width, awtBitmap.height, BufferedImage.TYPE_INT_ARGB)
    // Copies the pixels into an ARGB layout that ImageIO can write as PNG with alpha kept.
    val graphics = bufferedImage.createGraphics()
    graphics.drawImage(awtBitmap, 0, 0, null)
    graphics.dispose()

    val outputStream = ByteArrayOutputStream()
    ImageIO.write(bufferedImage, "png", outputStream)
    return outputStream.toByteArray()
}

@Composable
fun imagePathExists(path: String): Boolean {
    // Searches the classpath via the context class loader; use closes the stream at once, so this
    // is true only if the resource opened, and !! throws when no loader is set.
    val inputStream = Thread.currentThread().contextClassLoader!!.getResourceAsStream(path)
    return inputStream?.use { true } ?: false
}

@Composable
fun image(modifier: Modifier, path: String, contentDescription: String) {
    Image(
        painter = painterResource(path),
        contentDescription = contentDescription,
        modifier = modifier
    )
}

@Composable
fun base64Image(base64Data: String, modifier: Modifier) {
    // Decoding reruns on each recomposition; malformed base64 or bytes Skia can't decode as an
    // image throw here.
    val decodedImageData = Base64.decode(base64Data)
    val imageBitmap = SkiaImage.makeFromEncoded(decodedImageData).toComposeImageBitmap()
    Image(
        bitmap = imageBitmap,
        contentDescription = "Logo",
        modifier = modifier
    )
}
