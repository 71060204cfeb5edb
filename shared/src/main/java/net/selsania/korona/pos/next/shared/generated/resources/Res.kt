/*
 * Root object for this module's resources. It resolves paths relative to the module's base folder,
 * both for byte reads and for URIs.
 */
package net.selsania.korona.pos.next.shared.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public object Res {
  /**
   * Prefixes the path with the base folder, so readBytes("font/Poppins-Thin.ttf") reads the
   * Poppins_Thin file.
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/net.selsania.korona.pos.next.shared.generated.resources/" + path)

  public fun getUri(path: String): String =
      getResourceUri("composeResources/net.selsania.korona.pos.next.shared.generated.resources/" + path)

  /**
   * Empty objects that serve as receivers for the resource extension properties.
   */
  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}
