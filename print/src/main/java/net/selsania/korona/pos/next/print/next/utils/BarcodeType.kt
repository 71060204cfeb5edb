package net.selsania.korona.pos.next.print.next.utils

/**
 * Types of barcodes to print
 */
internal enum class BarcodeType {
    /**
     * Names must match the type attribute of barcode tags exactly.
     */
    CODE_128,
    CODE_39,
    CODE_93,
    EAN_13,
    EAN_8
}
