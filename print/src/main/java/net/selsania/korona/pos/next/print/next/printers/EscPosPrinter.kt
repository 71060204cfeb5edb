/*
 * Drives an ESC/POS receipt printer through a PrinterChannel: each operation opens its own
 * connection with connect().use, writes raw command bytes and, for status queries, reads the reply
 * and maps it to an enum. The print path runs on Dispatchers.IO and hands the rendered bytes to
 * EscPosPrintBlock. The two image routines turn a BufferedImage into printer data. One sends
 * 24-dot bit-image bands column by column. The other sends GS 8 L tone images sized to fit
 * bufferSize. Both finish with a line feed and partial cut. printEscNew first calls setCodepage,
 * whose connection is closed before the print connection opens.
 */
package net.selsania.korona.pos.next.print.next.printers

import java.awt.Color
import java.awt.image.BufferedImage
import java.nio.charset.Charset
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState
import net.selsania.korona.pos.next.print.next.models.commands.EscPos
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus
import net.selsania.korona.pos.next.print.next.models.printer.PaperWidth
import net.selsania.korona.pos.next.print.next.models.printer.PrintMethod
import net.selsania.korona.pos.next.print.next.models.receipt.Image
import net.selsania.korona.pos.next.print.next.output.PrinterChannel

/**
 * codePage is mutable and changed only by setCodepage. pixelWidth caps the width in dots that
 * printEscNew sends per image. bufferSize is the most bytes that one tone-image command is meant
 * to carry, including its 10 fixed parameter bytes.
 */
class EscPosPrinter(
    override val channel: PrinterChannel,
    var codePage: String,
    val printMethod: PrintMethod,
    val pixelWidth: Int = 512,
    private val bufferSize: Int = 4000
) : Printer {

    companion object {
        /**
         * Keys are Java charset names and values are the n argument of ESC t. setCodepage looks
         * the byte up under the charset's canonical name, so an entry only takes effect when its
         * key equals the name Charset.forName reports for it.
         */
        val CODE_PAGES = mapOf(
            "IBM437" to 0,
            "Shift_JIS" to 1,
            "IBM850" to 2,
            "IBM860" to 3,
            "IBM863" to 4,
            "IBM865" to 5,
            "windows-1252" to 16,
            "IBM866" to 17,
            "IBM852" to 18,
            "IBM00858" to 19
        )

        /**
         * Largest row count of a first-level slice in printEscNew; it also clamps the height of
         * every part.
         */
        const val SPLIT_HEIGHT = 2048
    }

    /**
     * Silently does nothing when the name is missing from CODE_PAGES or the JVM lacks the charset.
     * For example, "windows-1252" resolves to 16 and sends 1B 74 10. The field is updated only
     * after the table byte is found, so it never holds an unmapped name from this path.
     */
    suspend fun setCodepage(codePage: String) {
        if (codePage in CODE_PAGES.keys && Charset.isSupported(codePage)) {
            channel.connect().use { print ->
                val cs = Charset.forName(codePage)

                val codePageByte = CODE_PAGES[cs.name()]?.toByte()
                if (codePageByte != null) {
                    this.codePage = codePage
                    // ESC t n -> select character code table
                    print.writeRawData(byteArrayOf(0x1b, 0x74, codePageByte))
                }
            }
        }
    }

    /**
     * Uses m = 0 (drawer pin 2), on time 0x3c and off time 0xff; no reply is read.
     */
    override suspend fun openCashDrawer() {
        channel.connect().use { print ->
            // ESC p m t1 t2
            // 1b 70 xx yy zz -> pulse the cash drawer
            // m = '0' for drawer pin 2 or
            // m = '1' for drawer pin 5
            // t1 = pulse on time
            // t2 = pulse off time

            print.writeRawData(byteArrayOf(0x1b, 0x70, 0x00, 0x3c, 0xff.toByte()))
        }
    }

    /**
     * Only the exact bytes 0 and 1 are recognised; any other reply, including one with further
     * status bits set, gives NOT_PROVIDED.
     */
    override suspend fun cashDrawerState(): CashDrawerState {
        channel.connect().use { print ->
            // GS r n  -> Transmit status
            // n = '2' -> Drawer kick-out connector status -> 0 open, 1 close

            val state = print.writeRawDataAndReadByte(byteArrayOf(0x1D, 0x72, 0x32)).toInt()
            return when (state) {
                0 -> CashDrawerState.OPEN
                1 -> CashDrawerState.CLOSED
                else -> CashDrawerState.NOT_PROVIDED
            }
        }
    }

    /**
     * The reply byte is compared as a whole value, so only 0, 3 and 12 map to a paper state and
     * anything else yields NOT_PROVIDED.
     */
    override suspend fun getPaperStatus(): PaperStatus {
        channel.connect().use { print ->
            // GS r n  -> Transmit status
            // n = 1 -> Paper sensor status -> 0 = sufficient, 3 = near end, 12 = end

            val b = print.writeRawDataAndReadByte(byteArrayOf(0x1D, 0x72, 0x01)).toInt()
            return when (b) {
                0 -> {
                    PaperStatus.SUFFICIENT
                }

                3 -> {
                    PaperStatus.NEAR_END
                }

                12 -> {
                    PaperStatus.END
                }

                else -> PaperStatus.NOT_PROVIDED
            }
        }
    }

    /**
     * Asks for up to 12 reply bytes and reads only the fifth; the values 50 to 54 are the ASCII
     * digits '2' to '6'. A shorter reply or an unlisted digit gives UNKNOWN, because getOrNull
     * returns null.
     */
    suspend fun getPaperWidth(): PaperWidth {
        channel.connect().use { print ->
            // GS ( E pL pH fn m
            // pL pH = 2 0
            // fn = 6
            // m = 3

            val bytes = print.writeRawDataAndReadBytes(byteArrayOf(0x1D, 0x28, 0x45, 2, 0, 6, 3), 12)
            return when (bytes.getOrNull(4)?.toInt()) {
                50 -> PaperWidth.MM_58
                51 -> PaperWidth.MM_60
                52 -> PaperWidth.MM_70
                53 -> PaperWidth.MM_76
                54 -> PaperWidth.MM_80
                else -> PaperWidth.UNKNOWN
            }
        }
    }

    /**
     * Switches to the IO dispatcher because the block performs blocking channel writes.
     */
    override suspend fun print(byteArray: ByteArray) = withContext(Dispatchers.IO) {
        // The rendered image goes out in the bit image form that printMethod selects; both forms
        // end with the paper cut.
        EscPosPrintBlock(byteArray, this@EscPosPrinter).invoke()
    }

    /**
     * Treats pixels as rows indexed [y][x] and walks them in 24-row bands. For each band it sends
     * line spacing, bit-image mode and the band width as two little-endian bytes; a width of 512
     * becomes 0x00, 0x02. It then sends one vertical slice per column from recollectSlice and a
     * line feed.
     */
    internal suspend fun printEscOld(image: BufferedImage) {
        channel.connect().use { print ->
            val img = Image()
            val pixels = img.getPixelsSlow(image)

            // Print each horizontal slice
            var y = 0
            // y advances by 24 per band, so the loop ends once y passes the last row.
            while (y < pixels.size) {
                print.writeRawData(EscPos.LINE_SPACE_24)
                print.writeRawData(EscPos.SELECT_BIT_IMAGE_MODE)

                // Low and high component of the image width
                val band = byteArrayOf(
                    (pixels[y].size and 0xff).toByte(),
                    (pixels[y].size and 0xff00 shr 8).toByte()
                )
                print.writeRawData(band)

                // Print each vertical line of the image
                var x = 0
                while (x < pixels[y].size) {
                    print.writeRawData(img.recollectSlice(y, x, pixels))
                    x++
                }
                print.writeRawData(EscPos.CTL_LF) // Print and line feed

                y += 24
            }

            // Send paper cutting command
            cutPaper(print)
        }
    }

    /**
     * Splits the image twice: first into slices of at most SPLIT_HEIGHT rows, then each slice into
     * parts whose data fits bufferSize. Each part is sent as one GS 8 L store command followed by
     * a GS ( L print command.
     */
    internal suspend fun printEscNew(bufferedImage: BufferedImage, doubleWidth: Boolean = false, doubleHeight: Boolean = false) {
        setCodepage(codePage)

        channel.connect().use { print ->
            for (imageSplit in splitImagesByHeight(bufferedImage, SPLIT_HEIGHT)) {
                var imageSplitWidth = imageSplit.width
                var imageSplitHeight = imageSplit.height
                // The return leaves the whole function, so no further slices are sent and the
                // paper is not cut.
                if (imageSplitWidth <= 0 || imageSplitHeight <= 0) {
                    return
                }
                imageSplitWidth = minOf(imageSplitWidth, pixelWidth)
                imageSplitHeight = minOf(imageSplitHeight, SPLIT_HEIGHT)
                // Each row takes one bit per dot rounded up to whole bytes. At 512 x 2048 that is
                // 64 bytes x 2048 rows = 131072, so datalen is 131082. Divided by bufferSize 4000
                // this gives 33 parts of 2048 / 33 = 62 rows, and each part is then 64 x 62 + 10 =
                // 3978 bytes.
                val pixels = (imageSplitWidth + 7) / 8 * imageSplitHeight
                val datalen = 10 + pixels

                // Split further so that each part fits into the printer buffer
                val iterationsNeeded = ceil(datalen.toDouble() / bufferSize)

                // The part height comes from integer division, so the last part from
                // splitImagesByHeight carries the leftover rows.
                for (imagePart in splitImagesByHeight(imageSplit, imageSplitHeight / iterationsNeeded.toInt())) {
                    var imagePartWidth = imagePart.width
                    var imagePartHeight = imagePart.height
                    if (imagePartWidth <= 0 || imagePartHeight <= 0) {
                        return
                    }
                    imagePartWidth = minOf(imagePartWidth, pixelWidth)
                    imagePartHeight = minOf(imagePartHeight, SPLIT_HEIGHT)
                    val pixelsPart = (imagePartWidth + 7) / 8 * imagePartHeight
                    // The extra 10 bytes are the parameters that follow the length: three mode
                    // bytes, two scale bytes, the colour byte and the four width and height bytes.
                    val datalenPart = 10 + pixelsPart

                    // Begin the tone image print.
                    print.writeRawData(byteArrayOf(0x1D, 0x38, 0x4C)) // GS 8 L command
                    // Set the tone image data length (lower end, middle low, middle high, upper end)
                    print.writeRawData(
                        byteArrayOf(
                            (datalenPart and 0xff).toByte(),
                            (datalenPart shr 8 and 0xff).toByte(),
                            (datalenPart shr 16 and 0xff).toByte(),
                            (datalenPart shr 24 and 0xff).toByte()
                        )
                    )
                    print.writeRawData(byteArrayOf(0x30, 0x70, 0x30)) // 0, p, 0 command
                    print.writeRawData(
                        byteArrayOf(
                            if (doubleWidth) {
                                2
                            } else {
                                1
                            },
                            if (doubleHeight) {
                                2
                            } else {
                                1
                            }
                        )
                    ) // a, b command
                    print.writeRawData(byteArrayOf(0x31)) // c command
                    print.writeRawData(
                        byteArrayOf(
                            (imagePartWidth and 0xff).toByte(),
                            (imagePartWidth shr 8 and 0xff).toByte()
                        )
                    )
                    print.writeRawData(
                        byteArrayOf(
                            (imagePartHeight and 0xff).toByte(),
                            (imagePartHeight shr 8 and 0xff).toByte()
                        )
                    )

                    // Generate the graphic data.
                    val buf = ByteArray(pixelsPart)
                    var i = 0
                    // Only fully opaque pixels can print. Luminance uses 0.3/0.59/0.11 weights, so
                    // pure red (255, 0, 0) gives 76, which is below 127 and sets a dot; any pixel
                    // with alpha under 255 stays blank.
                    val threshold = 127
                    var cur = 0
                    // Bits are packed most significant first: mask starts at 128 for the leftmost
                    // pixel of each byte and shifts right per pixel.
                    var mask = 128
                    for (iy in 0 until imagePartHeight) {
                        for (ix in 0 until imagePartWidth) {
                            val color = Color(imagePart.getRGB(ix, iy), true)
                            val alpha = color.alpha
                            if (alpha == 255) {
                                val luminance = (color.red * 0.3 + color.green * 0.59 + color.blue * 0.11).toInt()
                                if (luminance < threshold)
                                    cur = cur or mask
                            }

                            // A byte is stored after its eighth pixel, when mask has reached 1,
                            // and then the mask and accumulator reset.
                            if (mask == 1) {
                                buf[i++] = (cur and 0xff).toByte()
                                mask = 128
                                cur = 0
                            } else {
                                mask = mask ushr 1
                            }
                        }
                        // Fill the last byte if needed.
                        if (mask != 128) {
                            buf[i++] = (cur and 0xff).toByte()
                            mask = 128
                            cur = 0
                        }
                    }

                    // Send the generated data (tone image data).
                    print.writeRawData(buf.copyOf())

                    // Complete the tone image print.
                    print.writeRawData(byteArrayOf(0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x02))
                }
            }

            // Send paper cutting command
            cutPaper(print)
        }
    }

    /**
     * Returns the image itself when it already fits. Otherwise it cuts full-width slices top to
     * bottom, with the last slice holding the remainder; a height of 5000 at 2048 gives 2048, 2048
     * and 904. The getSubimage slices share the source image's pixel data.
     */
    private fun splitImagesByHeight(bufferedImage: BufferedImage, heightToUse: Int): List<BufferedImage> {
        if (bufferedImage.height <= heightToUse) {
            return listOf(bufferedImage)
        }
        val list = mutableListOf<BufferedImage>()
        var height = 0
        while (height < bufferedImage.height) {
            val remainingHeight = bufferedImage.height - height
            val subImageHeight = if (remainingHeight < heightToUse) {
                remainingHeight
            } else {
                heightToUse
            }
            val subimage = bufferedImage.getSubimage(0, height, bufferedImage.width, subImageHeight)
            list.add(subimage)
            height += subImageHeight
        }
        return list.toList()
    }

    /**
     * Sends a line feed followed by the partial cut command.
     */
    private suspend fun cutPaper(print: PrinterChannel.Channel) {
        // Send paper partial cut
        print.writeRawData(byteArrayOf(0x0A, 0x1D, 0x56, 0x41, 0))
    }
}
