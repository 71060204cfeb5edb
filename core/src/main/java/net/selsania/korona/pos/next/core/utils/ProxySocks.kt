/*
 * Holds the SOCKS proxy host and port read from the "socks" configuration section.
 */
package net.selsania.korona.pos.next.core.utils

import com.sksamuel.hoplite.ConfigAlias

@ConfigAlias("socks")
data class ProxySocks (
    @ConfigDescription("The SOCKS proxy host if a proxy is needed.")
    val host: String,
    @ConfigDescription("The SOCKS proxy port if a proxy is needed.")
    val port: Int,
)
