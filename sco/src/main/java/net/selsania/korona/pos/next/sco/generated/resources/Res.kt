/*
 * Acts as the root for resource access: both functions add the module's resource directory in
 * front of a relative path, and the empty nested objects act as receivers for per-kind extension
 * properties.
 */
package net.selsania.korona.pos.next.sco.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

object Res {
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/net.selsania.korona.pos.next.sco.generated.resources/" + path)

  @OptIn(InternalResourceApi::class)
  fun getUri(path: String): String =
    getResourceUri("composeResources/net.selsania.korona.pos.next.sco.generated.resources/" + path)

  internal object drawable
  internal object string
  internal object array
  internal object plurals
  internal object font
}
