/*
 * Lists the ways fiscal data can be rendered: text, QR code, or both.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

enum class FiscalDataFormat {
    TEXT,
    QR_CODE,
    TEXT_AND_QR_CODE
}
