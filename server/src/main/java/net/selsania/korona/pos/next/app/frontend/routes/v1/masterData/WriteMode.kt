package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

/**
 * How a master-data write treats existing entries; the writeMode query parameter names one.
 */
internal enum class WriteMode {
    DEFAULT,
    ADD_OR_UPDATE,
    ADD_OR_REPLACE
}
