package net.selsania.korona.pos.next.sharedPos.views

enum class InitViewState {
    MAIN,
    QR_CODE,
}
