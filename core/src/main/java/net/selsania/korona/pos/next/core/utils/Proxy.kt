package net.selsania.korona.pos.next.core.utils

import com.sksamuel.hoplite.ConfigAlias

/**
 * Proxy configuration.
 *
 * @property socks The SOCKS proxy settings if a proxy is needed.
 * @property http The HTTP proxy settings if a proxy is needed.
 */
@ConfigAlias("proxy")
data class Proxy(
    val socks: ProxySocks? = null,
    val http: ProxyHttp? = null,
)
