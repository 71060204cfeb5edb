/*
 * Six application identifiers, from POS and the update service to PROXY.
 */
package net.selsania.korona.update.enums

enum class AppId {
    POS,
    UPDATE_SERVICE,
    JDK,
    LAUNCHER,
    HEADLESS_LAUNCHER,
    PROXY
}
