/*
 * Declares the drawable resource logo, which points to a single PNG under this module's resource
 * base path. Also declares a function that registers logo by its short name into a map the caller
 * passes in.
 */
@file:OptIn(InternalResourceApi::class)

package net.selsania.korona.pos.next.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

// Base path of this module's compose resources
private const val MD: String = "composeResources/net.selsania.korona.pos.next.shared.generated.resources/"

public val Res.drawable.logo: DrawableResource by 
    lazy {
        DrawableResource(
            "drawable:logo",
    setOf(
                ResourceItem(setOf(), "${MD}drawable/logo.png", -1, -1),
            )
        )
    }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
    // Reading Res.drawable.logo here triggers its lazy creation.
    map.put("logo", Res.drawable.logo)
}
