/*
 * Decodes image bytes and passes the picture to the printer's ESC_NEW path or its older ESC path,
 * chosen by printMethod.
 */
package net.selsania.korona.pos.next.print.next.printers

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import net.selsania.korona.pos.next.print.next.models.printer.PrintMethod

internal class EscPosPrintBlock(
    private val byteArray: ByteArray,
    private val printer: EscPosPrinter,
) {
    suspend fun invoke() {
        // ImageIO.read gives null for data it cannot decode, and the !! below then throws
        // NullPointerException.
        val image: BufferedImage? = ImageIO.read(ByteArrayInputStream(byteArray))
        if (printer.printMethod == PrintMethod.ESC_NEW) {
            printer.printEscNew(image!!)
        } else {
            printer.printEscOld(image!!)
        }
    }
}
