package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

/**
 * Private to this file, so no other file can reference these entries.
 */
private enum class WriteMode {
    DEFAULT,
    ADD_OR_UPDATE,
    ADD_OR_REPLACE
}
