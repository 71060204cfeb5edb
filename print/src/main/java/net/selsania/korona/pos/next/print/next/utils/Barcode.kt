/*
 * Turns barcode tags in a text into inline PNG images. replaceBarcodes finds each tag and maps its
 * optional type attribute to a BarcodeType. barcodeBase64 then renders the content with the
 * matching ZXing writer and returns the PNG bytes as base64 for a data URI.
 */
package net.selsania.korona.pos.next.print.next.utils

import com.google.zxing.BarcodeFormat
import com.google.zxing.client.j2se.MatrixToImageWriter
import com.google.zxing.oned.Code128Writer
import com.google.zxing.oned.Code39Writer
import com.google.zxing.oned.Code93Writer
import com.google.zxing.oned.EAN13Writer
import com.google.zxing.oned.EAN8Writer
import io.ktor.util.encodeBase64
import java.io.ByteArrayOutputStream

internal fun barcodeBase64(text: String, type: BarcodeType? = null): String {
    // Requested size of the bit matrix; the img style then stretches the image to the full width
    // of its container.
    val width = 300
    val height = 50
    // The writer and the format below must come from the same type, since each ZXing
    // one-dimensional writer rejects any format but its own; a missing type falls back to Code
    // 128.
    val barcodeWriter = when (type) {
        BarcodeType.CODE_128 -> Code128Writer()
        BarcodeType.CODE_39 -> Code39Writer()
        BarcodeType.CODE_93 -> Code93Writer()
        BarcodeType.EAN_13 -> EAN13Writer()
        BarcodeType.EAN_8 -> EAN8Writer()
        null -> Code128Writer()
    }
    val byteArrayOutputStream = ByteArrayOutputStream()
    val format = when (type) {
        BarcodeType.CODE_128 -> BarcodeFormat.CODE_128
        BarcodeType.CODE_39 -> BarcodeFormat.CODE_39
        BarcodeType.CODE_93 -> BarcodeFormat.CODE_93
        BarcodeType.EAN_13 -> BarcodeFormat.EAN_13
        BarcodeType.EAN_8 -> BarcodeFormat.EAN_8
        null -> BarcodeFormat.CODE_128
    }
    // encode throws when the text does not fit the symbology, for example letters for EAN_13, and
    // that exception propagates out of replaceBarcodes.
    MatrixToImageWriter.writeToStream(
        barcodeWriter.encode(
            text, format, width, height
        ), "PNG", byteArrayOutputStream
    );
    return byteArrayOutputStream.toByteArray().encodeBase64()
}

/**
 * Replaces barcode tags (with an optional type attribute) with html img elements holding the barcode as a base64 PNG.
 */
internal fun String.replaceBarcodes() = replace(
    Regex("<barcode\\s*(?:type=[\"'](.*?)[\"'])?>(.*?)</barcode>", RegexOption.DOT_MATCHES_ALL),
) {
    // An absent attribute gives an empty group, and a name in another case, like code_39, matches
    // no entry; both yield null and so Code 128.
    val type =
        BarcodeType.entries.firstOrNull { type -> type.name == it.groupValues.getOrNull(1) }
    val content = it.groupValues.getOrNull(2)
    // A tag with empty content is removed from the text rather than rendered.
    if (content.isNullOrEmpty()) {
        return@replace ""
    } else {
        "<img style=\"width:100%;\" src=\"data:image/png;base64,${barcodeBase64(content, type)}\"></img>"
    }
}
