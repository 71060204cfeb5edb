/*
 * Declares each main drawable as a lazy DrawableResource extension on Res.drawable, each pointing
 * at one image file under the resource prefix, and registers them by name for the map built in the
 * resource collectors.
 */
@file:OptIn(InternalResourceApi::class)

package net.selsania.korona.pos.next.app.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/net.selsania.korona.pos.next.app.generated.resources/"

public val Res.drawable.background_login: DrawableResource by lazy { DrawableResource("drawable:background_login", setOf(ResourceItem(setOf(), "${MD}drawable/background-login.jpg", -1, -1))) }

public val Res.drawable.logo: DrawableResource by lazy { DrawableResource("drawable:logo", setOf(ResourceItem(setOf(), "${MD}drawable/logo.png", -1, -1))) }

// Registers each main drawable under its resource name.
@InternalResourceApi
internal fun _collectMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Map keys are the bare names, whereas each resource's id carries a drawable: prefix.
  map.put("background_login", Res.drawable.background_login)
  map.put("logo", Res.drawable.logo)
}
