/*
 * Declares the logo drawable and registers it under its short name for the map behind
 * Res.allDrawableResources.
 */
@file:OptIn(InternalResourceApi::class)

package net.selsania.korona.pos.next.pos.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * This path prefix must match the one Res uses in readBytes and getUri, or the paths will not line
 * up.
 */
private const val MD: String = "composeResources/net.selsania.korona.pos.next.pos.generated.resources/"

/**
 * The empty qualifier set makes this the single default variant of drawable:logo.
 */
internal val Res.drawable.logo: DrawableResource by lazy { DrawableResource("drawable:logo",
    setOf(
      ResourceItem(setOf(), "${MD}drawable/logo.png", -1, -1),
    )
) }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // "logo" is the key that allDrawableResources lookups use.
  map.put("logo", Res.drawable.logo)
}
