/*
 * Holds the HTTP proxy address read from the "http" configuration section.
 */
package net.selsania.korona.pos.next.core.utils

import com.sksamuel.hoplite.ConfigAlias

@ConfigAlias("http")
data class ProxyHttp(
    @ConfigDescription("The HTTP proxy url if a proxy is needed.")
    val url: String,
)
