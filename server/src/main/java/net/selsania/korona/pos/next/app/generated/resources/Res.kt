/*
 * Reads packaged files by relative path and provides empty nested objects that act as receivers
 * for per-kind resource extension properties.
 */
package net.selsania.korona.pos.next.app.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  /**
   * The path is appended to the same prefix the drawables use, so callers pass paths like
   * drawable/logo.png.
   */
  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/net.selsania.korona.pos.next.app.generated.resources/" + path)

  @OptIn(InternalResourceApi::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/net.selsania.korona.pos.next.app.generated.resources/" + path)

  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}
