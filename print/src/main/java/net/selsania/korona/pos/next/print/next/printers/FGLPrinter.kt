package net.selsania.korona.pos.next.print.next.printers

import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState
import net.selsania.korona.pos.next.print.next.models.commands.FGL
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus
import net.selsania.korona.pos.next.print.next.models.printer.PrintMethod
import net.selsania.korona.pos.next.print.next.models.printer.PrinterDpi
import net.selsania.korona.pos.next.print.next.output.PrinterChannel

/**
 * Default page size in inches, 3.3 wide by 5.15 high.
 */
const val DEFAULT_PAPER_WIDTH_INCH = 3.3

const val DEFAULT_PAPER_HEIGHT_INCH = 5.15

class FGLPrinter(
    override val channel: PrinterChannel,
    val printerPath: FGLPrinterPath = FGLPrinterPath.PATH_1,
    val printMethod: PrintMethod = PrintMethod.LANDSCAPE,
    printerDpi: PrinterDpi = PrinterDpi.TWO_HUNDRED,
    paperWidthInch: Double = DEFAULT_PAPER_WIDTH_INCH,
    paperHeightInch: Double = DEFAULT_PAPER_HEIGHT_INCH
) : Printer {
    /**
     * Reads the digits after the point as a count of sixteenths, so 3.3 becomes 3 + 3/16 = 3.1875
     * and 5.15 becomes 5 + 15/16 = 5.9375.
     */
    private fun Double.toNormalDecimals(): Double {
        val stringValue = this.toString()
        return "${stringValue.substringBeforeLast(".")}.${
            (stringValue.substringAfterLast(".").toDouble() / 16).toString()
                .substringAfterLast(".")
        }".toDouble()
    }

    /**
     * Pixel sizes come from the converted inch values times the DPI and are truncated toward zero.
     */
    val paperWidthPixels = (paperWidthInch.toNormalDecimals() * printerDpi.realValue).toInt()
    val paperHeightPixels = (paperHeightInch.toNormalDecimals() * printerDpi.realValue).toInt()

    override suspend fun openCashDrawer() {
        channel.connect().use {
            it.writeRawData(FGL.CASH_DRAW_A)
            it.writeRawData(FGL.CASH_DRAW_B)
        }
    }

    override suspend fun cashDrawerState(): CashDrawerState = CashDrawerState.NOT_PROVIDED

    /**
     * Turns the image by -90 degrees. Because sin and cos are taken as absolute values, the new
     * canvas is the rotated bounding box, so a 400x100 image gives a 100x400 canvas.
     */
    private fun rotateImage(inputImage: BufferedImage): BufferedImage {
        val radians: Double = Math.toRadians(-90.0)
        val sin = abs(sin(radians))
        val cos = abs(cos(radians))

        val w = inputImage.width
        val h = inputImage.height

        // cos(-90°) is a tiny nonzero double, and toInt truncates it away, so width and height
        // simply swap.
        val newWidth = (w * cos + h * sin).toInt()
        val newHeight = (h * cos + w * sin).toInt()

        val rotatedImage = BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB)
        val g2d: Graphics2D = rotatedImage.createGraphics()

        // Calculate the translation needed to keep the image centered
        val xTranslation = (newWidth - w) / 2.0
        val yTranslation = (newHeight - h) / 2.0

        // Shifts the image into the center of the new canvas, then turns it about its own center.
        // For 400x100 the shift is (-150, 150).
        g2d.translate(xTranslation, yTranslation)
        g2d.rotate(radians, w / 2.0, h / 2.0)

        g2d.drawRenderedImage(inputImage, null)
        g2d.dispose()
        return rotatedImage
    }

    private fun buildPrintCommand(
        os: ByteArrayOutputStream,
        image: BufferedImage
    ) {
        val image = if (printMethod == PrintMethod.LANDSCAPE) rotateImage(image) else image
        // Downloadable storage is cleared before the path and mode header, and every row command
        // follows that header.
        os.write(FGL.CLEAR_DOWNLOADABLE_STORAGE)

        os.write(
            when (printerPath) {
                FGLPrinterPath.PATH_1 -> FGL.PATH_1
                FGLPrinterPath.PATH_2 -> FGL.PATH_2
            } + FGL.FGL + FGL.LANDSCAPE_MODE
        )
        // Each row is sent as a position at row h and column width + 10, then a graphics command
        // for width bytes, then one byte per pixel and a newline.
        for (h in 0 until image.height) { // loop through the height of the image.
            os.write(
                FGL.ROW_COLUMN(h.toUInt(), image.width.toUInt() + 10u) + FGL.GRAPHICS(image.width.toUInt())
            )

            val bytes = ByteArray(image.width)
            for (w in 0 until image.width) { // loop through the width of the image using the height position of the y-axis.
                kotlin.runCatching {
                    // getRGB returns packed ARGB. Each pixel is blended onto white by its alpha and
                    // prints 64 when its luma is below 128, otherwise nothing (0). Transparent
                    // pixels around a rotated image are 0 and stay blank.
                    val argb = image.getRGB(w, h)
                    val alpha = (argb ushr 24) and 0xFF
                    val luma = (((argb shr 16) and 0xFF) * 299 + ((argb shr 8) and 0xFF) * 587 + (argb and 0xFF) * 114) / 1000
                    val shade = 255 - alpha * (255 - luma) / 255
                    bytes[image.width - 1 - w] = (if (shade < 128) 64 else 0).toByte()
                }
            }
            os.write(bytes)
            os.write("\n".toByteArray())
        }
        os.write(FGL.CUT)
    }

    /**
     * ImageIO.read returns null when no reader accepts the bytes, so the !! fails before any
     * connection is opened. The whole job is built in memory first so the channel is held only for
     * one write.
     */
    override suspend fun print(byteArray: ByteArray) {
        val image = ImageIO.read(byteArray.inputStream())
        ByteArrayOutputStream().use { os ->
            buildPrintCommand(
                os = os,
                image = image!!
            )
            channel.connect().use {
                it.writeRawData(os.toByteArray())
            }
        }
    }

    /**
     * Any status byte not listed here is reported as NOT_PROVIDED rather than as an error.
     */
    override suspend fun getPaperStatus(): PaperStatus = channel.connect().use {
        when (it.writeRawDataAndReadByte(FGL.STATUS_REQUEST)) {
            FGL.PAPER_LOADED_PATH_1, FGL.PAPER_LOADED_PATH_2 -> PaperStatus.SUFFICIENT
            FGL.LOW_PAPER -> PaperStatus.NEAR_END
            FGL.OUT_OF_PAPER_PATH_1, FGL.OUT_OF_PAPER_PATH_2, FGL.OUT_OF_PAPER -> PaperStatus.END
            else -> PaperStatus.NOT_PROVIDED
        }
    }

    /**
     * Sends the job and reads one reply byte. Ready, warning and acknowledgement codes return
     * normally, while every failure code and any unknown byte throws.
     */
    suspend fun printAndRespond(byteArray: ByteArray) {
        val image = ImageIO.read(byteArray.inputStream())
        ByteArrayOutputStream().use { os ->
            buildPrintCommand(
                os = os,
                image = image!!
            )
            var answer: Byte
            channel.connect().use { printerInputData ->
                answer = printerInputData.writeRawDataAndReadByte(os.toByteArray())
            }
            when (answer) {
                (-1).toByte() -> return // No Bite. Parser dosn't understand the message
                0.toByte() -> return // 0. Used for communication check when OLMP is ON
                FGL.REJECT_BIN_WARN -> return // Reject bin Error (WARNING) Reject bin is almost full or full
                // These are kotlin Error, not Exception, so a caller that catches only Exception
                // will not handle them.
                FGL.REJECT_BIN_ERROR -> throw Error("Reject bin error") // Reject bin error (ERROR) Reject bin is actually full
                FGL.PAPER_JAM_PATH_1 -> throw Error("Paper jam (path 1)") // Paper jam on path 1
                FGL.PAPER_JAM_PATH_2 -> throw Error("Paper jam (path 2)") // Paper jam on path 2
                FGL.TEST_BUTTON_TICKET_ACK -> return // Ticket printed successfully because of test button
                FGL.TICKET_ACK -> return // Ticket printed successfully
                FGL.WRONG_FILE_IDENTIFIER_DURING_UPDATE -> throw Error("Wrong file identifier during update") // Wrong file identifier during update
                FGL.INVALID_CHECKSUM -> throw Error("Invalid checksum") // Invalid checksum
                FGL.VALID_CHECKSUM -> return // Valid checksum
                FGL.OUT_OF_PAPER_PATH_1 -> throw Error("Out of paper (path 1)") // Paper jam (ERROR), out of paper when path 1 is used
                FGL.OUT_OF_PAPER_PATH_2 -> throw Error("Out of paper (path 2)") // Paper jam (ERROR), out of paper when path 2 is used
                FGL.PAPER_LOADED_PATH_1 -> return // Paper loaded on path 1
                FGL.PAPER_LOADED_PATH_2 -> return // Paper loaded on path 2
                FGL.ESCROW_JAM -> throw Error("Escrow jam") // Escrow Jam
                FGL.LOW_PAPER -> return // Low paper. Only BYTE 0 = LOW then the last ticket printed was printed successfully
                FGL.OUT_OF_PAPER -> throw Error("Out of paper") // Paper jam (ERROR), out of paper
                FGL.X_ON -> return // X-ON. Printer ready to receive data, top of form has not been achieved
                FGL.POWER_ON -> return // Power on. Printer ready to receive data, top of form has been achieved
                FGL.X_OFF_BUSY -> return // X-OFF (BUSY). Parser buffer full or printer downloading a user defined object
                FGL.BAD_FLASH_MEMORY -> throw Error("Bad flash memory") // Bad flash memory
                FGL.ILLEGAL_PRINT_COMMAND -> throw Error("Illegal print command") // Illegal command
                FGL.RIBBON_LOW -> return // Ribbon low
                FGL.RIBBON_OUT -> throw Error("Ribbon out") // Ribbon out
                FGL.PAPER_JAM -> throw Error("Paper jam") // Paper jam (ERROR)
                FGL.ILLEGAL_DATA -> throw Error("Illegal data") // Illegal data
                FGL.POWERUP_PROBLEM -> throw Error("PowerUp problem") // PowerUp problem
                FGL.DOWNLOADING_ERROR -> throw Error("Downloading error") // Downloading error
                FGL.CUTTER_JAM -> throw Error("Cutter jam") // Cutter jam (ERROR)
                FGL.STUCK_TICKET -> throw Error("Stuck ticket") // Stuck ticket (ERROR)
                FGL.CUTTER_JAM_PATH_2 -> throw Error("Cutter jam (path 2)") // Cutter jam (ERROR), when using path 2
                // Any other ERROR
                else -> throw Error("Invalid status response: $answer")
            }
        }
    }

    enum class FGLPrinterPath {
        PATH_1, PATH_2
    }
}
