package net.selsania.korona.pos.next.sharedPos.views

enum class InitViewState {
    /** Main view, allowing the user to enter the POS serial number and server address or to scan a QR code */
    MAIN,

    /** Show QR code scanner */
    QR_CODE,
}
