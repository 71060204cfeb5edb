/*
 * Bundles the base URL, account id, login pair and an optional HTTP proxy, each with a default
 * value.
 */
package net.selsania.korona.pos.next.core.utils

import java.util.UUID

data class Apiv3Credentials(
    val baseUrl: String = "http://127.0.0.1:80",
    val accountId: UUID = UUIDNIL,
    val username: String = "foo",
    val password: String = "bar",
    val httpProxyUrl: String? = null
)
