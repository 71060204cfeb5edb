/*
 * Declares the logo as a lazily built drawable pointing at one PNG under the shared resource root,
 * and registers it for the aggregated drawable map.
 */
package net.selsania.korona.pos.next.sco.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/net.selsania.korona.pos.next.sco.generated.resources/"
@OptIn(InternalResourceApi::class)
internal val Res.drawable.logo: DrawableResource by lazy {
      // The id carries the kind prefix, while the collector below uses only the bare name "logo"
      // as its key.
      DrawableResource("drawable:logo", setOf(
        org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/logo.png", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("logo", Res.drawable.logo)
}
