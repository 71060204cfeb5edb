package net.selsania.korona.pos.next.scoClient.utils

/**
 * Types of special messages, identified by their prefix.
 */
enum class SpecialMessageType(val prefix: String) {
    /**
     * Authorization given by the attendant.
     */
    ATTENDANT_AUTHORIZE("!SCO!AUTH!"),

    /**
     * Request to show the attendant view.
     */
    OVERRIDE_ATTENDANT_VIEW("!SCO!OPENBACKEND!")
}
