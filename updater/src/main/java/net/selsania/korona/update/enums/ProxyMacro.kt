/*
 * Three proxy macro commands: update, shut down and clear the cache.
 */
package net.selsania.korona.update.enums

enum class ProxyMacro {
    UPDATE,
    SHUTDOWN,
    CLEAR_CACHE
}
