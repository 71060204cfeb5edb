/*
 * Turns qrcode tags in a text into inline PNG images: replaceQrCodes finds each tag, and
 * qrCodeBase64 renders its content with ZXing into a 300 by 300 PNG returned as base64 for a data
 * URI.
 */
package net.selsania.korona.pos.next.print.next.utils

import com.google.zxing.BarcodeFormat
import com.google.zxing.client.j2se.MatrixToImageWriter
import com.google.zxing.qrcode.QRCodeWriter
import io.ktor.util.encodeBase64
import java.io.ByteArrayOutputStream

internal fun qrCodeBase64(text: String): String {
    val width = 300
    val height = 300
    val qrCodeWriter = QRCodeWriter()
    val byteArrayOutputStream = ByteArrayOutputStream()
    // encode throws a WriterException when the content exceeds QR capacity, and it propagates out
    // of replaceQrCodes.
    MatrixToImageWriter.writeToStream(
        qrCodeWriter.encode(
            text, BarcodeFormat.QR_CODE, width, height
        ), "PNG", byteArrayOutputStream
    )
    return byteArrayOutputStream.toByteArray().encodeBase64()
}

/**
 * Replaces qrcode tags with html img elements holding the QR code as a base64 PNG.
 */
internal fun String.replaceQrCodes() = replace(
    Regex("<qrcode>(.*?)</qrcode>", RegexOption.DOT_MATCHES_ALL),
) {
    // The tag must be written exactly as qrcode with no attributes; the non-greedy group with
    // DOT_MATCHES_ALL takes content across lines up to the first closing tag.
    val content = it.groupValues.getOrNull(1)
    // Empty content removes the tag.
    if (content.isNullOrEmpty()) {
        return@replace ""
    } else {
        "<img style=\"width:100%;\" src=\"data:image/png;base64,${qrCodeBase64(content)}\"></img>"
    }
}
