/*
 * Acts as the root of the generated resource accessors. Its nested objects are namespaces that
 * extension properties such as Res.drawable.logo attach to.
 */
package net.selsania.korona.pos.next.pos.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

internal object Res {
  internal object drawable

  internal object string

  internal object array

  internal object plurals

  internal object font

  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/net.selsania.korona.pos.next.pos.generated.resources/" + path)

  /**
   * This uses the same prefix as readBytes, so one relative path works for both.
   */
  @OptIn(InternalResourceApi::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/net.selsania.korona.pos.next.pos.generated.resources/" + path)
}
